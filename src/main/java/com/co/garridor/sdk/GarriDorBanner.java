package com.co.garridor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.co.garridor.sdk.common.BaseGarriDorBanner;
import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;

@SuppressLint("NewApi")
public class GarriDorBanner extends BaseGarriDorBanner {

	public interface BannerController {
		public abstract void setAdSize(int bannerType);
		public abstract void setRefreshInterval(int millisecond);
		public abstract void setBannerListener(GarriDorBannerListener listener);

		public abstract void requestAd();
		public abstract View getView();
		public abstract void pause();
		public abstract void resume();
	}

	public interface GarriDorBannerListener {
		/**
		 * GarriDorBanner를 사용하기 위해서 GarriDorBannerListener interface의 onShowBannerResult()를 구현해야
		 * 하며 load된 광고의 디스플레이결과를 callback 인자로 전달한다.
		 *
		 * @param succeed 광고의 디스플레이 결과
		 */
		public abstract void onShowBannerResult(boolean succeed);
	}

	public interface GarriDorKeyboardListener {
		public abstract void onClickXBtn();
	}

	public GarriDorBanner(final Context context) {
		this(context, null, 0);
	}

	public GarriDorBanner(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GarriDorBanner(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final Context appContext = context.getApplicationContext();

		AdIdHelper.getAdId(appContext);
		AdLogger.initLogging(appContext);

		// The controller is created and attached only after this post runs on the main looper, so
		// it is still null right after the constructor returns. Any call made before then must
		// allow for that.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				controller = new com.co.garridor.sdk.banner.GarriDorBanner(appContext);
				attachAdView();
			}
		});
	}

	public GarriDorBanner(final Context context, final GarriDorKeyboardListener listener) {
		super(context);

		final Context appContext = context.getApplicationContext();

		AdIdHelper.getAdId(appContext);
		AdLogger.initLogging(appContext);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The keyboard listener goes to the inner controller, not to the banner listener.
				controller = new com.co.garridor.sdk.banner.GarriDorBanner(appContext, listener);
				attachAdView();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Once started, a reattach reports a failed display to the listener rather than showing a
		// new result.
		if(started && listener != null) {
			listener.onShowBannerResult(false);			
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching drops the child view and every reference. A detached banner has no controller
		// or listener until they are set again.
		removeAllViews();

		controller = null;
		listener = null;
		adView = null;
	}
}
