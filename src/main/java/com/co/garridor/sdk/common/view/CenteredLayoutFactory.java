/*
 * Creates a white RelativeLayout that fills its parent, centers its children and starts hidden
 * (GONE), so the caller can add content and show it later.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 화면 중앙에 요소를 배치하는 레이아웃을 생성하는 팩토리 클래스
 *
 */
public class CenteredLayoutFactory {

    /**
     * 중앙 정렬 레이아웃 생성
     */
    public static RelativeLayout createCenteredLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // CENTER_IN_PARENT takes effect only inside a RelativeLayout parent; because the size is
        // MATCH_PARENT, the layout fills its parent either way.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setVisibility(View.GONE);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(params);

        return layout;
    }
}
