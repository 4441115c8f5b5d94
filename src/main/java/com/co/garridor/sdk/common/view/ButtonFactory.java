/*
 * Creates the small text buttons for ad dialogs and the pressed and normal backgrounds behind
 * them. Each public button builder first applies a shared style: a text color and a state-list
 * background. It then sets a tag that identifies the button to a click handler, and its label.
 * Finally it sets a white rounded background with a thin blue border, which replaces the
 * state-list background set earlier.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;

import com.co.garridor.sdk.util.AdLogger;

/**
 * 다양한 타입의 버튼을 생성하는 팩토리 클래스
 */
public class ButtonFactory {

    /**
     * 광고 정보 버튼 생성
     */
    public static Button createInfoLinkButton(Context context) {
        Button button = new Button(context);
        // The style comes first, so the rounded background set below is the one that stays.
        applyButtonStyle(button);

        // The click handler identifies this button by its tag.
        button.setTag("infoLink");
        button.setText("Adnook ⓘ");

        Drawable bg = createRoundedBackground();
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(bg);
        } else {
            button.setBackgroundDrawable(bg);
        }

        return button;
    }

    /**
     * "그만보기" 버튼 생성
     */
    public static Button createNotShowButton(Context context) {
        Button button = new Button(context);
        applyButtonStyle(button);

        button.setTag("notShow");
        button.setText("그만보기");

        Drawable bg = createRoundedBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(bg);
        } else {
            button.setBackgroundDrawable(bg);
        }

        return button;
    }

    /**
     * 정보 창 "돌아가기" 버튼 생성
     */
    public static Button createInfoCloseButton(Context context) {
        Button button = new Button(context);
        applyButtonStyle(button);

        button.setTag("infoClose");
        button.setText("돌아가기");

        Drawable bg = createRoundedBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(bg);
        } else {
            button.setBackgroundDrawable(bg);
        }

        return button;
    }

    /**
     * 상태에 따른 버튼 배경 생성
     */
    public static StateListDrawable createStateDrawable(int normalColor, int pressedColor) {
        // Each color is wrapped in a ColorDrawable so that the Drawable overload can build the
        // state list.
        return createStateDrawable(
                new ColorDrawable(normalColor),
                new ColorDrawable(pressedColor));
    }

    /**
     * 상태에 따른 버튼 배경 생성
     */
    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // first; the negative attribute means "not pressed".
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);

        return drawable;
    }

    /**
     * 둥근 모서리와 테두리가 있는 배경 생성
     */
    private static GradientDrawable createRoundedBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The radius of 5 and the stroke of 1 are raw pixels, not dip.
        bg.setCornerRadius(5);
        bg.setStroke(1, Color.BLUE);

        return bg;
    }

    /**
     * 버튼에 공통 스타일 적용
     */
    private static void applyButtonStyle(Button button) {
        StateListDrawable drawable = createStateDrawable(Color.WHITE, Color.GRAY);
        // On Lollipop and later the text is blue; on older versions it is black. Either way the
        // white-to-gray pressed state list is set as the background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Color.parseColor throws on a malformed string; the catch logs it and leaves the
                // default text color.
                button.setTextColor(Color.parseColor("#2962FF"));
            } catch (Exception e) {
                AdLogger.logException(e);
            }

            button.setBackground(drawable);
        } else {

            try {
                button.setTextColor(Color.BLACK);
            } catch (Exception e) {
                AdLogger.logException(e);
            }

            // The API split exists because setBackground is available only from API 16.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(drawable);
            } else {
                button.setBackgroundDrawable(drawable);
            }
        }
    }
}
