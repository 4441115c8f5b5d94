/*
 * RelativeLayout base for banner views that delegates to a GarriDorBanner.BannerController
 * supplied by subclasses through the protected controller field. It places the controller's view
 * centered inside itself.
 */
package com.co.garridor.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.GarriDorBanner;

public class BaseGarriDorBanner extends RelativeLayout {

	protected GarriDorBanner.GarriDorBannerListener listener;
	protected GarriDorBanner.BannerController controller;
	protected boolean started = false;

	protected View adView;

	public BaseGarriDorBanner(Context context) {
		super(context, null, 0);
	}

	public BaseGarriDorBanner(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BaseGarriDorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setShow(int show) {
		if (controller != null) controller.setRefreshInterval(show);
	}

	public void start() {
		if (controller != null) controller.pause();
	}

	public void clear() {
		if (controller != null) controller.resume();
	}

	public void setGarriDorBannerListener(GarriDorBanner.GarriDorBannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires controller to be non-null. A listener set later is not passed on until this runs
	 * again.
	 */
	protected void attachListener() {
		controller.setBannerListener(listener);
	}

	/**
	 * Must be called only after controller is assigned. The listener is handed over only if one
	 * was set beforehand.
	 */
	protected void attachAdView() {
		if (listener != null) {
			attachListener();
		}
		// The controller's view is wrapped to content size and centered within this layout.
		adView = controller.getView();
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(params);
		addView(adView);
	}

}
