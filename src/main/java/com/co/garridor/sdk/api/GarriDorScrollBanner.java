/*
 * Banner container that adds a layout built by ScrollBannerView to itself on the main thread. It
 * reports failures to the caller's listener as onScrollBanner(false, -1).
 */
package com.co.garridor.sdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.co.garridor.sdk.scroll.ScrollBannerView;

public class GarriDorScrollBanner extends LinearLayout {

	private Context context;
	private ScrollBannerFactory banner;

	public interface GarriDorListener {
		public void onScrollBanner(boolean result, int what);

		public void onClick();

	}

	public interface ScrollBannerFactory {
		public LinearLayout createView(GarriDorListener listener);
	}

	public GarriDorScrollBanner(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public LinearLayout showScrollBanner(final GarriDorListener listener) {

		try {

			// This container is returned before the banner exists, and the layout is added when
			// the posted runnable runs. Each call posts another runnable, so two calls add two
			// banners.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						banner = new ScrollBannerView(context);
						LinearLayout layout = banner.createView(listener);
						addView(layout);
					} catch (Exception e) {
						// Reports -1 on failure, as the outer handler does.
						if (listener != null) {
							listener.onScrollBanner(false, -1);
						}
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onScrollBanner(false, -1);
			}
		}
		return this;
	}
}
