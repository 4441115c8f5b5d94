/*
 * Describes one banner image by id, image string and checksum, and is Parcelable so it can travel
 * inside an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same order
 * (the int, then the two strings), or the values come back shifted.
 */
package com.co.garridor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerImageDTO implements Parcelable {
	private int imageId;
	private String image;
	private String imgCheckSum = "";

	/**
	 * Uses empty strings rather than null for image and imgCheckSum, so a default instance has no
	 * null fields.
	 */
	public BannerImageDTO() {
		imageId = 0;
		image = "";
		imgCheckSum = "";
	}

	/**
	 * Reads in exactly the order writeToParcel writes. If null strings were written, those fields
	 * come back null.
	 */
	public BannerImageDTO(Parcel parcel) {
		imageId = parcel.readInt();
		image = parcel.readString();
		imgCheckSum = parcel.readString();
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImgCheckSum() {
		return imgCheckSum;
	}

	public void setImgCheckSum(String imgCheckSum) {
		this.imgCheckSum = imgCheckSum;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(imageId);
		parcel.writeString(image);
		parcel.writeString(imgCheckSum);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	public static final Parcelable.Creator<BannerImageDTO> CREATOR = new Parcelable.Creator<BannerImageDTO>() {
		@Override
		public BannerImageDTO createFromParcel(Parcel parcel) {
			return new BannerImageDTO(parcel);
		}

		@Override
		public BannerImageDTO[] newArray(int size) {
			return new BannerImageDTO[size];
		}
	};
}
