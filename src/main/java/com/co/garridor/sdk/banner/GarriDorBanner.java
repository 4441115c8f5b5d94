/*
 * Shows a rotating set of ad banners inside a RelativeLayout, with BannerAdManager holding the ads
 * and this view building a new BannerFlipper on each pass. Gateway requests come from window
 * visibility, from start() or from requestAd. initBanner then sizes the banner, has the manager
 * attach views, adds the flipper, and either animates a single view or starts flipping. Each
 * rebuild goes through flipHandler, which clears the flipper and runs initBanner again, while
 * reportHandler reports the displayed view 300 ms after a pass starts. The flags calledInBanner,
 * startRequested and reportPaused are shared across these paths and decide whether visibility is
 * applied, whether a request goes out and whether the next rebuild is scheduled.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.GarriDorBanner.BannerController;
import com.co.garridor.sdk.GarriDorBanner.GarriDorBannerListener;
import com.co.garridor.sdk.GarriDorBanner.GarriDorKeyboardListener;
import com.co.garridor.sdk.banner.controller.BannerAdManager;
import com.co.garridor.sdk.banner.model.dto.AdCounter;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.banner.view.BannerView;
import com.co.garridor.sdk.banner.view.BannerViewFactory;
import com.co.garridor.sdk.banner.view.animation.AnimationFactory;
import com.co.garridor.sdk.banner.view.animation.AnimationPair;
import com.co.garridor.sdk.banner.view.animation.ReportingAnimationListener;
import com.co.garridor.sdk.banner.view.image.BannerTypeImage;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SdkValidator;
import com.co.garridor.sdk.util.StorageUtil;

import java.util.ArrayList;

/**
 * Acts as the public banner controller and is also handed to BannerAdManager as its adapter at
 * construction.
 */
public class GarriDorBanner extends RelativeLayout implements BannerController, BannerAdapter {
    protected BannerAdManager controller;
    protected GarriDorBannerListener bannerListener;
    protected BannerFlipper flipper;
    protected GarriDorKeyboardListener keyboardListener;
    /**
     * Set only by the keyboard constructor; it enables the manager's test mode, x-button request
     * skipping and the default animation pair.
     */
    protected boolean keyboardMode = false;
    /**
     * Reset at the start of each initBanner pass and set by addBannerWithSize; a success notice is
     * sent at the end of the pass only if it is still false.
     */
    protected boolean adAdded = false;
    /**
     * Set when a report finds this layout not shown or the banner is released, and cleared by the
     * next successful report; while set, no timed rebuild is scheduled.
     */
    protected boolean reportPaused = false;
    /**
     * Set by start() so that the next change to VISIBLE sends one gateway request, which clears
     * the flag.
     */
    protected boolean startRequested = false;
    /**
     * While true, setVisibility accepts VISIBLE and a window turning visible sends no gateway
     * request; callers switch it on only around their own visibility changes.
     */
    protected boolean calledInBanner = false;
    protected Context context;
    /**
     * Image ids shown during the current pass; setShowStartTime clears them and the report hands
     * them to the manager.
     */
    protected ArrayList<Integer> imageIds = new ArrayList<>();
    /**
     * Wall-clock start of the current pass; the report sends the current time minus this value as
     * the elapsed time.
     */
    protected long showStartTime;
    /**
     * True from setShowStartTime until the view is reported or the flipper is cleared, so each
     * pass is reported at most once.
     */
    protected boolean showStarted = false;
    /**
     * Main-looper handler: any message, sent 300 ms after a pass starts, reports the displayed
     * child if the flipper still has children and the pass has not been reported yet.
     */
    protected Handler reportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            AdLogger.logVerbose("processReportShow");
            if (flipper == null || flipper.getChildCount() == 0) {
                return;
            }


            // The cast means every flipper child has to be a BannerView.
            BannerView view = (BannerView) flipper.getChildAt(flipper.getDisplayedChild());
            if (view != null && view.getData() != null) {
                if (showStarted) {
                    reportView(view, System.currentTimeMillis() - showStartTime);
                }
            }
        }
    };

    /**
     * Taps on the flipper: ads without a right button go straight to the manager as clicks, while
     * right-button ads behave according to whether the current view is showing.
     */
    protected OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (flipper == null) {
                return;
            }
            int imgIndex = flipper.getDisplayedChild();
            BannerView view = (BannerView) flipper.getChildAt(imgIndex);
            AdBasicDTO dto = getCurrentAd();
            if (dto == null) {
                return;
            }

            // A showing right-button view gets animationEndListener, so the flipper moves on when
            // the view's animation ends.
            if (dto.isUseRightBtn()) {
                if (view.isShowing()) {
                    view.setAnimationListener(animationEndListener);

                    int totalImgCount = flipper.getChildCount();
                    // On the last child, such as index 2 of 3, the banner is rebuilt at once and
                    // the debug log is skipped.
                    if (flipper.getDisplayedChild() == totalImgCount - 1) {
                        showNextBanner();
                        return;
                    }
                } else {
                    // A view that is not yet showing stops flipping and any pending rebuild, so it
                    // stays on screen; its next tap becomes an ad click through
                    // rightButtonClickListener.
                    flipper.stopFlipping();
                    view.setClickListener(rightButtonClickListener);
                    cancelNextBanner();
                }
            } else {
                controller.clickAd(view, false);
            }

            AdLogger.logDebug("id : " + dto.getId() + ", isRightButton : " + dto.isUseRightBtn());
        }
    };

    /**
     * The close button's tag has to be a non-null String. The tag info freezes rotation and
     * refreshes the current view; any other tag notifies the keyboard listener and stores a flag.
     */
    protected OnClickListener xButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String type = (String) v.getTag();
            AdLogger.logDebug("xBtnClick type = " + type);
            if (type.equals("info")) {
                flipper.stopFlipping();
                cancelNextBanner();
                int imgIndex = flipper.getDisplayedChild();
                BannerView adView = (BannerView) flipper.getChildAt(imgIndex);
                adView.refresh();
            } else {
                if (keyboardListener != null) {
                    keyboardListener.onClickXBtn();
                }

                // This stored flag makes consumeXButtonWork skip the following gateway requests in
                // keyboard mode until the count from the server is used up.
                StorageUtil.putBoolean(context, "key_status_xbnt_working", true);
            }
        }
    };

    public GarriDorBanner(Context context) {
        this(context, null, 0);
    }

    public GarriDorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the manager exists, with this view as its adapter, before
     * any other method runs.
     */
    public GarriDorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        controller = new BannerAdManager(context, this);
        AdIdHelper.getAdId(context);
    }

    /**
     * Keyboard variant: turns on keyboardMode and the manager's test mode, and the listener
     * receives taps on the x-button.
     */
    public GarriDorBanner(Context context, GarriDorKeyboardListener listener) {
        this(context, null, 0);
        keyboardMode = true;
        keyboardListener = listener;
        controller.setTestMode(true);
    }

    @Override
    public void setVisibility(int visibility) {
        AdLogger.logDebug("visibility : " + visibility);
        AdLogger.logDebug("isCalledInBanner : " + calledInBanner);

        // Hiding is always applied, but VISIBLE from any caller is ignored unless calledInBanner
        // is on, as setBannerVisibility and start() arrange.
        boolean shouldChangeVisibility = (visibility == View.VISIBLE && calledInBanner);

        if (shouldChangeVisibility || (visibility == View.INVISIBLE || visibility == View.GONE)) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Values other than VISIBLE, INVISIBLE and GONE are ignored, and calledInBanner ends up false
     * even if it was true before.
     */
    public void setBannerVisibility(int visibility) {
        AdLogger.logDebug("visibility : " + visibility);

        if (visibility == View.VISIBLE) {
            // calledInBanner 를 잠시 켜서 setVisibility 가 VISIBLE 을 적용하도록 한다.
            calledInBanner = true;
            setVisibility(View.VISIBLE);
            calledInBanner = false;
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            setVisibility(visibility);
        }
    }

    public void setCalledInBanner(boolean inBanner) {
        calledInBanner = inBanner;
    }

    /**
     * Clears the views, then forces GONE followed by VISIBLE with calledInBanner on, so there is a
     * change to VISIBLE even when the view was already visible; onVisibilityShown then sees
     * startRequested and sends the request.
     */
    public void start() {
        AdLogger.logVerbose("start");
        clearFlipper();
        startRequested = true;
        calledInBanner = true;
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        calledInBanner = false;
    }

    /**
     * Must run before the pass records any image id, because it empties the list and arms the
     * single report.
     */
    protected void setShowStartTime() {
        AdLogger.logVerbose("setShowStartTime");
        showStartTime = System.currentTimeMillis();
        imageIds.clear();
        showStarted = true;
    }

    /**
     * Appends without removing duplicates, so a view shown twice in one pass is listed twice.
     */
    protected void addImageId(int id) {
        AdLogger.logDebug("imageId : " + id);

        if (imageIds != null) {
            imageIds.add(id);
        }
    }

    // view 구성에 성공 실패 여부를 리스너로 알려줌
    @Override
    public void notifyShowResult(boolean result) {
        // No result is passed on while the screen is inactive, and none when no listener is set.
        if (!ScreenUtil.isScreenActive(context)) {
            return;
        }

        if (bannerListener != null) {
            bannerListener.onShowBannerResult(result);
        }
    }

    /**
     * A failed show falls back to a rebuild while the manager still has an ad available; only when
     * it has none, or the check throws, is the failure passed on.
     */
    public void showBanner(boolean result) {
        if (result) {
            notifyShowResult(result);
        } else {
            try {
                // 사용 가능한 배너가 있으면 다음 배너를 다시 띄운다.
                if (controller.hasAvailableBanner()) {
                    showNextBanner();
                } else {
                    notifyShowResult(result);
                }
            } catch (Exception e) {
                notifyShowResult(result);
            }
        }
    }

    /**
     * Makes a fresh flipper that stays detached until addFlipperToLayout. The VISIBLE call on this
     * layout takes effect only while calledInBanner is set.
     */
    protected void initFlipper() {
        AdLogger.logVerbose("initViewFlipper");
        flipper = new BannerFlipper(context);

        setVisibility(VISIBLE);
        flipper.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLogger.logVerbose("onAttachedToWindow");
        safeInit();
    }

    /**
     * Catches Error as well as Exception, so a failure while building on attach only reports a
     * failed show.
     */
    protected void safeInit() {
        try {
            // 배너 초기화.
            initBanner();
        } catch (Exception e) {
            AdLogger.logException(e);
            notifyShowResult(false);
        } catch (Error e) {
            AdLogger.logException(e);
            notifyShowResult(false);
        }
    }

    /**
     * The order of steps matters: the new flipper must exist before measureBannerSize sets its
     * params, the manager prunes its list before views are attached, and the start time is set
     * before any image id is recorded.
     */
    protected void initBanner() {
        AdLogger.logVerbose("bannerInit");

        // When the manager holds no ads, the current layout is left as it is and no result is
        // reported.
        if (controller.isEmpty()) {
            return;
        }

        adAdded = false;

        initFlipper();
        BannerSize bannerSize = measureBannerSize();

        controller.removeUnpreparedBanners();

        controller.filterNotShownBanners(context, "notShowBannerIds");

        // 뷰를 붙여준다.
        AdCounter adCounter = controller.attachBannerViews(bannerSize);

        // A pass with no attached views reports failure and never adds the flipper to this layout.
        if (adCounter.getViewCount() <= 0) {
            notifyShowResult(false);
            return;
        }

        addFlipperToLayout();

        setShowStartTime();
        // The report fires about 300 ms into the pass, so the elapsed time it sends is close to
        // that delay.
        reportHandler.sendEmptyMessageDelayed(0, 300);

        // 광고가 1개일 경우 Flipping 을 하지 않는다.
        if (adCounter.getViewCount() == 1) {
            // A click count of exactly 3 skips the in-animation and the image id record for the
            // single view.
            if (adCounter.getClickCount() != 3) {
                View view = flipper.getChildAt(flipper.getDisplayedChild());
                view.startAnimation(createAnimations(bannerSize).getInAnimation());
                addImageId(((BannerView) view).getData().getImageId());
            }

            if (!reportPaused) {
                // The single view stays for maxCount seconds before the rebuild, so a max count of
                // 15 gives 15000 ms; nothing is scheduled while reporting is paused.
                scheduleNextBanner(adCounter.getMaxCount() * 1000);
            }
        } else {
            startFlipping(bannerSize, adCounter);
        }

        if (!adAdded) {
            notifyShowResult(true);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AdLogger.logDebug("visibility : " + visibility);

        onWindowVisibility(visibility);
    }

    /**
     * A window turning visible requests new ads unless calledInBanner is set; any other change, or
     * VISIBLE while the flag is on, clears the flipper and its pending rebuild.
     */
    protected void onWindowVisibility(int visibility) {
        if (visibility == View.VISIBLE && !calledInBanner) {
            requestGateway();
        } else {
            clearFlipper();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        AdLogger.logDebug("visibility : " + visibility);

        onVisibilityShown(visibility);
    }

    protected void onVisibilityShown(int visibility) {
        if (visibility == View.VISIBLE && startRequested) {
            startRequested = false;
            requestGateway();
        }
    }

    /**
     * 주어진 호출 수만큼 gateway 호출이 되지 않도록 한다.
     */
    private boolean consumeXButtonWork() {
        if (!keyboardMode) {
            return false;
        }

        // While the stored flag is on, each call counts one more skipped request.
        boolean worked = StorageUtil.getBoolean(context, "key_status_xbnt_working");
        AdLogger.logDebug("isXbtnWorking : " + worked);

        if (worked) {
            int remained = StorageUtil.getInt(context, "key_xbnt_remain_count");
            // A negative stored count is treated as 0 before the increment.
            remained = remained < 0 ? 0 : remained;

            remained++;

            StorageUtil.putInt(context, "key_xbnt_remain_count", remained);
            int maxCount = StorageUtil.getInt(context, "key_xbnt_working_count_from_server");

            if (maxCount < 0) {
                StorageUtil.putBoolean(context, "key_status_xbnt_working", false);
            }

            // A maximum of 3 skips three requests in a row and lets the fourth through; a zero or
            // negative maximum resets both flag and count after one skip. A skipped request is
            // still reported as a failed show.
            if (maxCount <= remained) {
                StorageUtil.putBoolean(context, "key_status_xbnt_working", false);
                StorageUtil.putInt(context, "key_xbnt_remain_count", 0);
            }

            AdLogger.logDebug("maxCount : " + maxCount + ", now : " + remained);
            notifyShowResult(false);
            return true;
        }

        return false;
    }

    /**
     * A request may be skipped by the x-button counter or by an inactive screen; otherwise the
     * listener is passed to the manager.
     */
    protected void requestGateway() {
        AdLogger.logVerbose("getGateWayInfoTask");
        if (consumeXButtonWork()) {
            return;
        }

        if (!ScreenUtil.isScreenActive(context)) {
            return;
        }

        controller.requestGateway(bannerListener);
    }

    /**
     * Cancels every pending flipHandler message, drops the flipper and removes all children of
     * this layout. showStarted is reset even if this throws, so a queued report message does
     * nothing.
     */
    protected void clearFlipper() {
        AdLogger.logVerbose("clearViewFlipper");
        try {
            if (flipper != null) {
                cancelNextBanner();
                flipper.stopFlipping();
                flipper.removeAllViews();
                flipper.setOnClickListener(null);
                flipper = null;
            }

            removeAllViews();
        } catch (Exception e) {
            AdLogger.logException(e);
        }
        showStarted = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLogger.logVerbose("onDetachedFromWindow");

        releaseBanner();
    }

    /**
     * On detach the manager is reset too, and reportPaused stays set until a later report finds
     * this layout shown.
     */
    protected void releaseBanner() {
        clearFlipper();
        controller.reset();

        reportPaused = true;

    }

    /**
     * Returns null instead of throwing when reading the displayed child fails, for example with a
     * null flipper.
     */
    private AdBasicDTO getCurrentAd() {
        AdBasicDTO dto = null;
        try {
            int index = flipper.getDisplayedChild();
            BannerView view = (BannerView) flipper.getChildAt(index);
            dto = view.getData();
        } catch (Exception e) {
        }

        return dto;
    }

    @Override
    public void onRightButtonClick(AdBasicDTO dto) {
        if (!dto.isUseRightBtn()) {
            return;
        }

        // Precondition: a flipper exists for the current pass.
        int imgIndex = flipper.getDisplayedChild();

        if (flipper.getChildAt(imgIndex) instanceof BannerTypeImage == false) {
            return;
        }

        BannerTypeImage view = (BannerTypeImage) flipper.getChildAt(imgIndex);
        if (view == null || !(view.isShowing())) {
            return;
        }

        view.setAnimationListener(animationEndListener);

        int totalImgCount = flipper.getChildCount();
        if (flipper.getDisplayedChild() == totalImgCount - 1) {
            showNextBanner();
        }
    }

    /**
     * Replaces the sized params that measureBannerSize gave the flipper with wrap-content params
     * centred in this layout, then attaches the flipper.
     */
    protected void addFlipperToLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        flipper.setLayoutParams(layoutParams);

        addView(flipper);
    }

    /**
     * Records the first child's image id, then registers a listener on the out-animation that
     * records each displayed child. When the last child is displayed, the listener stops flipping
     * and schedules the rebuild.
     */
    protected void startFlipping(final BannerSize bannerSize, final AdCounter adCounter) {
        try {
            if (flipper != null && flipper.getChildCount() != 0) {
                View firstView = flipper.getChildAt(0);
                if (firstView != null) {
                    BannerView view = (BannerView) firstView;
                    addImageId(view.getData().getImageId());
                }
            }

            configureFlipper(bannerSize, adCounter);
            flipper.setVisibility(View.VISIBLE);
            flipper.startFlipping();

            // The out-animation is the one configureFlipper just installed, so the listener has to
            // be set after that call.
            Animation outAnimation = flipper.getOutAnimation();
            outAnimation.setAnimationListener(new ReportingAnimationListener(adCounter) {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);

                    // Records the id of the child the flipper reports as displayed when the
                    // animation starts.
                    if (flipper != null && flipper.getChildCount() != 0) {
                        int imgIndex = flipper.getDisplayedChild();
                        BannerView view = (BannerView) flipper.getChildAt(imgIndex);
                        addImageId(view.getData().getImageId());
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (flipper != null && flipper.getChildCount() != 0) {
                        int oldIndex = flipper.getDisplayedChild();
                        try {
                            if (flipper.getChildAt(oldIndex) instanceof BannerTypeImage) {

                                BannerTypeImage currentView = (BannerTypeImage) flipper.getChildAt(oldIndex);
                                // 현재 배너가 아직 표시 중이면 넘기지 않는다.
                                if (currentView != null && currentView.isShowing()) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            AdLogger.logException(e);
                        }

                        int totalImgCount = flipper.getChildCount();
                        if ((totalImgCount - 1) == oldIndex) {
                            flipper.stopFlipping();
                            if (!reportPaused) {
                                // Uses the same whole-number quotient as the flip interval but has
                                // no 5-second fallback: a max of 10 over 3 views waits 3000 ms,
                                // while a max of 2 over 3 views waits 0 ms.
                                long delay = (adCounter.getMaxCount() / adCounter.getViewCount()) * 1000;
                                scheduleNextBanner(delay);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    super.onAnimationRepeat(animation);

                }
            });
        } catch (Exception e) {
            // Passed on, so initBanner's caller logs it and reports a failed show, not a shown one.
            throw e;
        }
    }

    /**
     * Every flipHandler message is a full clear and initBanner pass on the main thread, not a
     * single step of the flipper.
     */
    protected void showNextBanner() {
        flipHandler.sendEmptyMessage(0);
    }

    /**
     * The delay is in milliseconds; cancelNextBanner or clearFlipper drops it before it fires.
     */
    protected void scheduleNextBanner(long delay) {
        flipHandler.sendEmptyMessageDelayed(0, delay);
    }

    private void cancelNextBanner() {
        // removeCallbacksAndMessages(null) clears everything queued on flipHandler, message 0
        // included.
        flipHandler.removeMessages(0);
        flipHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handed to each view that addBanner adds, through runWhenReady; running it starts a rebuild.
     */
    Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
        }
    };

    /**
     * Attached to a showing right-button view, so the end of its animation calls advanceBanner.
     */
    Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            advanceBanner();
        }
    };

    /**
     * An inactive screen skips the report; a layout that is not shown pauses reporting, which also
     * keeps the single-view and last-child rebuild timers from being scheduled.
     */
    private void reportView(BannerView adView, long elapsedTime) {
        if (ScreenUtil.isScreenActive(context) == false) {
            AdLogger.logVerbose("invisible not report");
            return;
        }

        if (isShown() == false) {
            AdLogger.logVerbose("invisible not report");
            reportPaused = true;
            return;
        }

        AdLogger.logVerbose("visible report");

        reportPaused = false;

        controller.showAd(adView, imageIds, elapsedTime);
        showStarted = false;
    }

    /**
     * Keyboard mode uses the default pair; otherwise the pair is built from the measured width and
     * height.
     */
    protected AnimationPair createAnimations(BannerSize bannerSize) {
        if (keyboardMode) {
            return AnimationFactory.createDefault();
        } else {
            return AnimationFactory.create(context, bannerSize.getWidth(), bannerSize.getHeight());
        }
    }

    private void configureFlipper(BannerSize bannerSize, AdCounter adCounter) {
        AnimationPair animationPair = createAnimations(bannerSize);

        flipper.setInAnimation(animationPair.getInAnimation());
        flipper.setOutAnimation(animationPair.getOutAnimation());

        if (!controller.isEmpty()) {
            // The quotient is a whole number: 10 over 3 gives 3 and a 3000 ms interval, while 2
            // over 3 gives 0 and falls back to 5000 ms. With an empty manager the flipper keeps
            // its own interval.
            long roll_time_interval = (adCounter.getMaxCount() / adCounter.getViewCount());
            AdLogger.logDebug("rolling time interval : " + roll_time_interval);
            if (roll_time_interval == 0) {
                flipper.setFlipInterval(5 * 1000);
            } else {
                flipper.setFlipInterval((int) (roll_time_interval * 1000));
            }
        }
    }

    /**
     * Precondition: a flipper exists. With 3 children, index 1 moves to 2 and flipping restarts,
     * while index 2 rebuilds the banner.
     */
    public void advanceBanner() {
        int childCount = flipper.getChildCount();
        int nextChild = flipper.getDisplayedChild();

        if (nextChild == childCount - 1) {
            showNextBanner();
            return;
        }

        // With no children, the displayed index 0 is not below the count, so it stays 0.
        if (nextChild >= childCount) {
            nextChild = 0;
        } else {
            nextChild += 1;
        }

        flipper.setDisplayedChild(nextChild);
        flipper.startFlipping();
    }

    /**
     * Main-looper handler in which every message rebuilds: clearFlipper cancels the other pending
     * messages and drops the old views before initBanner builds a new pass, and failures become a
     * failed-show notice.
     */
    private Handler flipHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            AdLogger.logVerbose("show next banner");

            try {
                clearFlipper();
                initBanner();
            } catch (Exception e) {
                AdLogger.logException(e);
                notifyShowResult(false);
            } catch (Error e) {
                AdLogger.logException(e);
                notifyShowResult(false);
            }
        }
    };

    /**
     * Set on a right-button view that was tapped while not showing, so its next tap is sent to the
     * manager as a click.
     */
    private OnClickListener rightButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AdLogger.logVerbose("clickBtnClick");
            if (flipper != null) {
                int index = flipper.getDisplayedChild();
                BannerView view = (BannerView) flipper.getChildAt(index);
                controller.clickAd(view, false);
            }
        }
    };

    /**
     * Uses the size of the manager's banner bitmap, or 800 by 125 when it returns none.
     */
    protected BannerSize measureBannerSize() {
        Bitmap bitmap = controller.getBannerImage();

        int originImgWidth;
        int originImgHeight;
        if (bitmap != null) {
            originImgWidth = bitmap.getWidth();
            originImgHeight = bitmap.getHeight();
        } else {
            originImgWidth = 800;
            originImgHeight = 125;
        }
        BannerSize bannerSize = BannerFactory.createBannerSize(context, originImgWidth, originImgHeight);

        int screenOrientation = ScreenUtil.getScreenOrientation(context);

        if (ScreenUtil.isLandscapeOrientation(screenOrientation)) {
            // Both orientations set this layout's height, which needs its layout params to exist;
            // only portrait centres the flipper horizontally.
            getLayoutParams().height = bannerSize.getHeight();
            LayoutParams param = new LayoutParams(bannerSize.getWidth(), bannerSize.getHeight());
            flipper.setLayoutParams(param);
        } else if (ScreenUtil.isPortraitOrientation(screenOrientation)) {
            getLayoutParams().height = bannerSize.getHeight();
            LayoutParams param = new LayoutParams(bannerSize.getWidth(), bannerSize.getHeight());
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            flipper.setLayoutParams(param);
        }
        return bannerSize;
    }

    @Override
    public void pause() {
        // Re-runs start(), which clears the views and forces the visibility toggle.
        start();
    }

    @Override
    public void resume() {
        // Collapses this layout to zero height; the next pass restores it when it measures the
        // banner.
        clearFlipper();
        getLayoutParams().height = 0;
    }

    @Override
    public void setRefreshInterval(int interval) {
        // The interval is handled as a visibility constant, so only VISIBLE, INVISIBLE or GONE
        // change anything.
        setBannerVisibility(interval);
    }

    @Override
    public void setAdSize(int size) {
        // The size is handled as a visibility constant; VISIBLE is ignored here unless
        // calledInBanner is set.
        setVisibility(size);
    }

    @Override
    public void reload() {
        // The same guarded pass as safeInit, for direct callers.
        try {
            initBanner();
        } catch (Exception e) {
            AdLogger.logException(e);
            notifyShowResult(false);
        } catch (Error e) {
            AdLogger.logException(e);
            notifyShowResult(false);
        }
    }

    @Override
    public void addBanner(AdBasicDTO dto) {
        // Unlike addBannerWithSize, this neither sets adAdded nor attaches the click listener, and
        // the view's ready callback starts a rebuild; a flipper must exist.
        BannerView view = BannerViewFactory.createBanner(this, dto);
        view.setCloseListener(xButtonClickListener);
        view.runWhenReady(nextRunnable);
        flipper.addView(view.getView());
    }

    @Override
    public void addBannerWithSize(AdBasicDTO dto, BannerSize bannerSize) {
        AdLogger.logVerbose("add");
        BannerView view = BannerViewFactory.createBanner(this, dto, bannerSize);
        // createBanner may return null, and such an ad is skipped without any notice.
        if (view != null) {

            adAdded = true;

            view.setCloseListener(xButtonClickListener);
            flipper.addView(view.getView());
            flipper.setOnClickListener(contentClickListener);
        }
    }

    @Override
    public void attachClickListener() {
        // Needs a flipper from the current pass.
        flipper.setOnClickListener(contentClickListener);
    }

    @Override
    public void setBannerListener(GarriDorBannerListener listener) {
        bannerListener = listener;
    }

    @Override
    public void requestAd() {
        // Any permission result other than OK reports failure, and a check that throws still sends
        // the request; unlike requestGateway, this skips the x-button counter and the
        // screen-active check.
        try {
            String permissionResult = SdkValidator.checkPermissions(context);
            if (permissionResult.equals("OK") == false) {
                Log.e("GarriDor", "Permission : " + permissionResult + " can not found!");
                notifyShowResult(false);
            } else {
                controller.requestGateway(bannerListener);
            }
        } catch (Exception e) {
            controller.requestGateway(bannerListener);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
