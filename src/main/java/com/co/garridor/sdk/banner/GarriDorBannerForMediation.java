/*
 * Reuses the base banner's pass logic but hands every visibility-driven step back to the caller.
 * Window visibility and the visibility change after start() no longer request or clear anything.
 * resume() performs the teardown that the base does on detach, and reload() clears before it
 * rebuilds. Views added with addBanner here register no ready callback, so they never start a
 * rebuild on their own.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.banner.view.BannerView;
import com.co.garridor.sdk.banner.view.BannerViewFactory;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdLogger;

/**
 * Variant whose lifecycle is driven by the mediation caller: attaching only schedules a report,
 * detaching keeps state, and requests go out only through the caller's loadBanner.
 */
public class GarriDorBannerForMediation extends GarriDorBanner {
    public GarriDorBannerForMediation(Context context) {
        super(context);
    }

    public GarriDorBannerForMediation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarriDorBannerForMediation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void pause() {
        start();
    }

    /**
     * Same as the base start() but without startRequested; with onVisibilityShown emptied, the
     * toggle only clears the views and sends no request.
     */
    @Override
    public void start() {
        AdLogger.logVerbose("start");
        clearFlipper();
        calledInBanner = true;
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        calledInBanner = false;
    }

    @Override
    public void resume() {
        // Runs the base releaseBanner steps here, since releaseBanner is emptied in this class:
        // views cleared, manager reset, reporting paused.
        clearFlipper();
        controller.reset();

        reportPaused = true;
    }

    @Override
    protected void initFlipper() {
        AdLogger.logVerbose("initViewFlipper");
        flipper = new BannerFlipper(context);

        // An empty manager hides this layout and drops the new flipper again; in the other branch,
        // VISIBLE on this layout applies only while calledInBanner is set.
        if (controller.isEmpty()) {
            setVisibility(View.GONE);
            flipper.setVisibility(View.GONE);
            clearFlipper();
        } else {
            setVisibility(VISIBLE);
            flipper.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void safeInit() {
        // The report finds no flipper unless a pass was built before attaching, and only in that
        // case is the displayed view reported.
        reportHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    protected void onVisibilityShown(int visibility) {

    }

    @Override
    protected void releaseBanner() {

    }

    @Override
    public void setRefreshInterval(int interval) {
        setBannerVisibility(interval);
    }

    @Override
    public void setAdSize(int size) {
        setVisibility(size);
    }

    @Override
    public void reload() {
        // Clearing first removes the previous flipper from this layout and cancels a pending
        // rebuild before the base pass adds a new one.
        clearFlipper();
        super.reload();
    }

    @Override
    protected void onWindowVisibility(int visibility) {
        // Ads are asked for by loadBanner alone, so becoming visible keeps the current set.
    }

    @Override
    public void addBanner(AdBasicDTO dto) {
        // No nextRunnable is registered, so a view added here does not start a rebuild when it
        // becomes ready.
        BannerView view = BannerViewFactory.createBanner(this, dto);
        view.setCloseListener(xButtonClickListener);
        flipper.addView(view.getView());
    }

    @Override
    public void addBannerWithSize(AdBasicDTO dto, BannerSize bannerSize) {
        AdLogger.logVerbose("add");
        BannerView view = BannerViewFactory.createBanner(this, dto, bannerSize);
        if (view != null) {

            adAdded = true;

            view.setCloseListener(xButtonClickListener);
            flipper.addView(view.getView());
            flipper.setOnClickListener(contentClickListener);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
