/*
 * Provides a base dialog for video ads. It builds a white vertical content panel from a top bar
 * and a bottom bar that each subclass supplies, and offers shared builders for the volume, close
 * and play buttons, which AdLayoutBuilder wraps in positioned layouts. Every button sends its
 * click through one shared listener to the subclass's onButtonClick, and each button carries a
 * string tag ("volume", "close", "play") that tells them apart. onCreate computes dip-based sizes
 * and registers a receiver for screen on and off broadcasts, which turns a screen-off event into
 * onScreenOff; dismiss unregisters it.
 */
package com.co.garridor.sdk.common.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ScreenUtil;

/**
 * 동영상 광고 다이얼로그의 추상 기본 클래스
 *
 */
public abstract class AbstractVideoAdDialog extends Dialog {

    /**
     * Registered in onCreate and unregistered in dismiss, so it is null until the dialog has been
     * created.
     */
    protected BroadcastReceiver screenReceiver;

    /**
     * Used to build every view and to register and unregister screenReceiver.
     */
    protected Context context; 			    // 애플리케이션 컨텍스트
    protected AdBasicDTO adData; 			    // 광고 데이터

    /**
     * Nothing in this class changes state or status. status starts at -1 and is read through
     * getStatus, so subclasses own both values.
     */
    protected int state = 0;
    protected int status = -1;

    /**
     * Starts true, which matches the speaker-off image the volume button shows at first.
     */
    protected boolean muted = true;

    // 이미지 리소스 관련
    protected AdBitmapLoader resourceLoader;    // 리소스 로더
    /**
     * Both speaker bitmaps stay null until createContentLayout loads them.
     */
    protected Bitmap speakerOnBitmap;
    protected Bitmap speakerOffBitmap;

    // UI 관련
    protected LinearLayout contentLayout;       // 메인 컨텐츠 레이아웃
    protected ImageView volumeButton; 	    // 볼륨 제어 버튼
    protected ImageView playButton; 		    // 재생 버튼

	/**
	 * Built with the same context and given adData and clickListener in the constructor, so the
	 * wrappers it creates share this dialog's click handling.
	 */
	protected AdLayoutBuilder adLayoutBuilder;
	protected DialogInterface.OnDismissListener dismissListener;

    // 여백 및 아이콘 크기
    protected int smallMargin;
    protected int mediumMargin;
    protected int iconSize;
  
	/**
	 * Field initializers run before this body, so clickListener is already non-null when it is
	 * handed to the builder.
	 */
	public AbstractVideoAdDialog(Context context, String theme, AdBasicDTO adData) {
		super(context);
		this.adData = adData;
		this.context = context;

        this.resourceLoader = new AdBitmapLoader(context);
        this.adLayoutBuilder = new AdLayoutBuilder(context);

		adLayoutBuilder.setAdData(adData);
		adLayoutBuilder.setClickListener(clickListener);

		// Touches outside the dialog do not close it, so the ad closes only through its own
		// controls.
		this.setCanceledOnTouchOutside(false);
	}

	public AbstractVideoAdDialog(Context context, final String theme,
			final AdBasicDTO adData,
			DialogInterface.OnDismissListener dismissListener) {
		// Delegates all setup to the three-argument constructor and then only stores the listener.
		this(context, theme, adData);
        this.dismissListener = dismissListener;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request that follows must still come before any content view is set, so
        // subclasses should set their content only after calling this method.
        super.onCreate(savedInstanceState);

        // 윈도우 설정
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 여백 및 아이콘 크기 초기화
        smallMargin = ScreenUtil.dipToPx(context, 5);
        // Sizes are 5, 10 and 33 dip converted to pixels for this screen, the same values
        // AdLayoutBuilder uses for its own margins and icons.
        mediumMargin = ScreenUtil.dipToPx(context, 10);
        iconSize = ScreenUtil.dipToPx(context, 33);

        // 화면 상태 감지
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Both screen actions are registered, but ScreenReceiver acts only on screen-off.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        // Registered on the context passed to the constructor; dismiss unregisters it from that
        // same context.
        context.registerReceiver(screenReceiver, filter);
	}

    /****** UI 생성 메서드 ******/

    // 컨텐츠 레이아웃 생성
    protected LinearLayout createContentLayout() {
		// Loaded before createTopBar runs, so a top bar that calls createVolumeButton finds
		// speakerOffBitmap already set.
		speakerOnBitmap = BitmapLoader.loadAssetBitmap("speaker_on.png");
		speakerOffBitmap = BitmapLoader.loadAssetBitmap("speaker_off.png");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // The top bar is added first, so it sits above the bottom bar in this vertical layout.
        layout.addView(createTopBar());
        layout.addView(createBottomBar());

        // Stored so that subclasses can reach the panel after it is built.
        contentLayout = layout;
        return layout;
    }

    protected RelativeLayout createVolumeButton() {
        volumeButton = new ImageView(context);
        // onButtonClick can tell this button apart from the others by this tag.
        volumeButton.setTag("volume");
        volumeButton.setOnClickListener(clickListener);
        volumeButton.setImageBitmap(speakerOffBitmap);

        // AdLayoutBuilder places it at the top-left of a weighted wrapper.
        return adLayoutBuilder.createLeftLayout(volumeButton);
    }

    protected RelativeLayout createCloseButton() {
        // Loaded again on every call. Unlike the play button, the close button view is not kept in
        // a field.
        Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("btn_video_close.png");

        ImageView closeButton = new ImageView(context);
        closeButton.setTag("close");
	closeButton.setOnClickListener(clickListener);
        closeButton.setImageBitmap(closeBitmap);

        return adLayoutBuilder.createRightLayout(closeButton);
    }

    protected RelativeLayout createPlayButton() {
        Bitmap playBitmap = BitmapLoader.loadAssetBitmap("btn_play.png");

        playButton = new ImageView(context);
        playButton.setTag("play");
        playButton.setOnClickListener(clickListener);
        playButton.setImageBitmap(playBitmap);

        // createCenterLayout sets the button to GONE, so it stays hidden until setPlayButtonState
        // receives 0 or 2.
        return adLayoutBuilder.createCenterLayout(playButton);
    }

    // 상태 값에 따라 메인 스레드에서 재생 버튼 표시 여부 변경
    protected void setPlayButtonState(final int state) {
	// Posting to the main looper lets callers on any thread change the button; createPlayButton
	// must already have run when the task executes, because playButton is read then.
	Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 0 and 2 show the button and 1 hides it; any other value leaves its visibility as
                // it was.
                switch(state) {
                    case 0: {
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        playButton.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
    }

	// 각 다이얼로그에서 구현해야 하는 추상 메서드
	protected abstract RelativeLayout createTopBar();
	protected abstract LinearLayout createBottomBar();

	/****** 공통 이벤트 처리 ******/
	// 클릭 리스너
	View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) { onButtonClick(v);
		}
	};

	/**
	 * It is an inner class, so onReceive can call the onScreenOff of the dialog that registered
	 * it.
	 */
	public class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_SCREEN_ON broadcasts also arrive here because of the filter, but they are
			// ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				onScreenOff();
			}
		}
	}

    @Override
    public void dismiss() {
        // The dialog closes first. Unregistering then throws if the receiver was never registered
        // (onCreate did not run) or was already removed by an earlier dismiss; the catch swallows
        // that.
        super.dismiss();

        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // 무시
        }
    }

    protected abstract void onScreenOff();
    protected abstract void onStateChanged(final int state);
    protected abstract void onButtonClick(View v);

    /**
     * Returns -1 until a subclass assigns status.
     */
    public int getStatus() { return this.status; }
}
