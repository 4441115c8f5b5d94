package com.co.garridor.sdk.scroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.co.garridor.sdk.api.GarriDorScrollBanner;
import com.co.garridor.sdk.banner.data.BannerInfoHolder;
import com.co.garridor.sdk.banner.data.ScrollBannerLoader;
import com.co.garridor.sdk.common.BannerPagerAdapter;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.task.banner.BannerImageDownloadTask;
import com.co.garridor.sdk.task.banner.BannerImageRequester;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.AdRequestTimer;
import com.co.garridor.sdk.util.ScreenUtil;

import java.util.ArrayList;

/**
 * Scroll banner: loads the banners through ScrollBannerLoader (gateway check, json/scrollBanner),
 * waits for their images in the cache, and pages through them in a ViewPager, starting at the
 * "orderBy" index. onScrollBanner(true, count) once shown, (false, -1) when nothing can be shown.
 */
public class ScrollBannerView implements GarriDorScrollBanner.ScrollBannerFactory {

	private Context context;
	private GarriDorScrollBanner.GarriDorListener listener;
	private LinearLayout layout;

	public ScrollBannerView(Context context) {
		this.context = context;
	}

	@Override
	public LinearLayout createView(GarriDorScrollBanner.GarriDorListener listener) {
		this.listener = listener;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The loader runs asynchronously, so the layout is returned empty and gets its pager only
		// later, in showBanners.
		new ScrollBannerLoader(context, loadCallback).start(context);
		return layout;
	}

	private CallbackInterface<BannerInfoHolder> loadCallback = new CallbackInterface<BannerInfoHolder>() {
		@Override
		public void onResult(String status, final BannerInfoHolder info) {
			// A failed or empty load stores 1 with saveScrollBannerDay and reports (false, -1).
			// Success stores 0, then the time and the interval.
			if (!"OK".equals(status) || info == null) {
				AdRequestTimer.saveScrollBannerDay(context, 1);
				notifyResult(false, -1);
				return;
			}
			AdRequestTimer.saveScrollBannerDay(context, 0);
			AdRequestTimer.saveScrollBannerTimeMs(context);
			AdRequestTimer.saveScrollBannerIntervalTime(context);

			// The loader only starts the image downloads; show once they are in the cache.
			ArrayList<BannerImageDTO> images = new ArrayList<BannerImageDTO>();
			for (AdBasicDTO ad : info.getBanners()) {
				BannerImageDTO image = new BannerImageDTO();
				image.setImage(ad.getImage());
				image.setImgCheckSum(ad.getImgCheckSum());
				images.add(image);
			}
			BannerImageRequester requester = new BannerImageRequester(context);
			// Success and failure both go on to showBanners. It skips any banner whose image is
			// not cached, so a partial download still shows the rest.
			requester.setCallback(new BannerImageDownloadTask.DownloadCallback() {
				@Override
				public void onSuccess(String messageType) {
					showBanners(info);
				}

				@Override
				public void onFailure(String messageType) {
					showBanners(info);
				}
			});
			requester.request(images);
		}
	};

	private void showBanners(BannerInfoHolder info) {
		try {
			AdBitmapLoader bitmapLoader = new AdBitmapLoader(context);
			ArrayList<ImageView> views = new ArrayList<ImageView>();
			int height = 0;

			for (AdBasicDTO ad : info.getBanners()) {
				Bitmap bitmap = bitmapLoader.loadBitmap(ad.getImage());
				if (bitmap == null) {
					AdLogger.logDebug("scroll banner image not cached : " + ad.getImage());
					continue;
				}
				// Only the first cached bitmap sets the height, and every page of the pager uses
				// that one height.
				if (height == 0) {
					height = (int) ScreenUtil.getWidthByRatio(context, bitmap.getWidth(), bitmap.getHeight());
				}
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
				// The click listener reads the ad back from this tag.
				imageView.setTag(ad);
				imageView.setOnClickListener(clickListener);
				views.add(imageView);
			}

			// When no banner image is in the cache, the result is (false, -1) rather than an empty
			// pager.
			if (views.isEmpty()) {
				notifyResult(false, -1);
				return;
			}

			ViewPager viewPager = new ViewPager(context);
			viewPager.setAdapter(new BannerPagerAdapter(context, views.toArray(new ImageView[views.size()])));
			viewPager.setCurrentItem(info.getIndex());
			layout.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

			// The count is the number of pages added, which can be less than the number of banners
			// loaded.
			notifyResult(true, views.size());
		} catch (Exception e) {
			AdLogger.logException(e);
			notifyResult(false, -1);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				AdBasicDTO ad = (AdBasicDTO) v.getTag();
				AdLogger.logDebug("click scroll banner id : " + ad.getId());
				// The event is reported before the action runs. An exception in either step is
				// only logged, and it skips the listener's onClick.
				AdEventReporter.reportAdEvent(context, ad, "");
				AdActionLauncher.runAdAction(context, ad);
				if (listener != null) {
					listener.onClick();
				}
			} catch (Exception e) {
				AdLogger.logException(e);
			}
		}
	};

	private void notifyResult(boolean result, int what) {
		// The listener comes from createView and may be null, in which case results are dropped.
		if (listener != null) {
			listener.onScrollBanner(result, what);
		}
	}
}
