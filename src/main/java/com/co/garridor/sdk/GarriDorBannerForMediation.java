package com.co.garridor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.common.BaseGarriDorBanner;
import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;

@SuppressLint("NewApi")
public class GarriDorBannerForMediation extends BaseGarriDorBanner {

	private Context appContext;

	public GarriDorBannerForMediation(final Context context) { 
		super(context);

		appContext = context.getApplicationContext();
		AdIdHelper.getAdId(appContext);
		AdLogger.initLogging(appContext);
	}

	public void loadBanner() {
		// The first call makes the controller; later calls reuse it with the view it shows in.
		if(controller == null) {
			controller = new com.co.garridor.sdk.banner.GarriDorBannerForMediation(appContext);
		}

		if(listener != null) {
			attachListener();
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The first load adds the view centred in the parent. Later loads keep the
				// existing view and only resume the controller.
				if(adView == null) {						
					adView = controller.getView();

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT );
					lp.addRule (RelativeLayout.CENTER_IN_PARENT);
					adView.setLayoutParams(lp);

					addView(adView);							
				}
				else {
					controller.resume();
				}

				// The request runs on its own thread so the main looper is not blocked while it
				// runs.
				new Thread(new Runnable() {
					@Override
					public void run() {
						controller.requestAd();
					}
				}).start();
			}
		});
	}

	@Override
	protected void attachListener() {
		controller.setBannerListener(new GarriDorBanner.GarriDorBannerListener() {
			@Override
			public void onShowBannerResult(boolean succeed) {				
				// The listener is read when the result arrives, so clearing it stops further
				// results.
				if(listener != null) {
					listener.onShowBannerResult(succeed);
				}
			}
		});
	}
}
