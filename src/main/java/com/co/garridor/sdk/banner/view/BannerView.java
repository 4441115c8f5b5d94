package com.co.garridor.sdk.banner.view;

import android.view.View;
import android.view.animation.Animation;

import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * BannerView 인터페이스.
 *
 */
public interface BannerView {

	/**
	 * 클릭이벤트 설정.
	 *
	 * @param clickListener
	 */
	public void setClickListener(View.OnClickListener clickListener);

	/**
	 * 애니메이션 이벤트 설정.
	 *
	 * @param listener
	 */
	public void setAnimationListener(Animation.AnimationListener listener);

	/**
	 * 대기시 작업 설정.
	 *
	 * @param runnable
	 */
	public void runWhenReady(Runnable runnable);

	 /**
	  * 노출 여부 확인.
	  *
	  * @return
	  */
	 public boolean isShowing();

	 /**
	  * 갱신.
	  */
	 public void refresh();

	 /**
	 * 닫기 이벤트 설정.
	 *
	 * @param closeListener
	 */
	public void  setCloseListener(View.OnClickListener closeListener);

	/**
	 * 광고 정보 가져오기.
	 *
	 * @return
	 */
	public AdBasicDTO getData();

	/**
	 * 저장된 뷰를 가져오기.
	 *
	 * @return
	 */
	public View getView();
}
