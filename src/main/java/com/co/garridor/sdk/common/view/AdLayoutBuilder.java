/*
 * Builds the view trees for ad dialogs. It makes corner and center wrappers that each place one
 * button inside a weighted RelativeLayout, and a full ad card with an icon, title, "Sponsored"
 * label, description, info text and a "more" button. initSizes converts dip values once per
 * builder, and the second constructor then overrides the image size and description height with
 * pixel values. createAdLayout starts an icon download and fills the shared imageView when the
 * callback reports success, so the card can appear before its icon. setClickListener should be
 * called before createAdLayout so that the "more" button gets the listener.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.task.banner.BannerImageDownloadTask;
import com.co.garridor.sdk.task.banner.BannerImageRequester;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ImageCacheVerifier;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.StorageUtil;

import java.io.File;

/**
 * 광고 레이아웃을 생성하는 클래스
 *
 */
public class AdLayoutBuilder {

    /**
     * Used to create every view, to convert dip sizes and to locate the icon cache directory.
     */
    private Context context;
    private AdBasicDTO adData;
    private View.OnClickListener clickListener;

    /**
     * One ImageView per builder. createInfoLayout adds it to a parent, and a view can have only
     * one parent, so createAdLayout should run at most once per builder.
     */
    ImageView imageView;
    private int smallMargin;
    private int mediumMargin;
    /**
     * Defaults to 88 dip and descriptionHeight to 100 dip; the second constructor can replace
     * both.
     */
    private int imageSize;
    private int descriptionHeight;
    private int iconSize;

    public AdLayoutBuilder(Context context) {
        this.context = context;
        initSizes();

        imageView = new ImageView(context);
    }

    /**
     * The passed sizes are used as pixels with no conversion, because they are assigned after
     * initSizes. Passing 200, for example, gives a 200 px icon, not 200 dip.
     */
    public AdLayoutBuilder(Context context, int imageSize, int descriptionHeight) {
        this.context = context;
        initSizes();
        this.imageSize = imageSize;
        this.descriptionHeight = descriptionHeight;

        imageView = new ImageView(context);
    }

    public void setAdData(AdBasicDTO adData) {
        this.adData = adData;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * adData must be set before this call, or it throws a NullPointerException. moreButtonWidth and
     * moreButtonHeight are the pixel size of the "more" button.
     */
    public LinearLayout createAdLayout(int moreButtonWidth, int moreButtonHeight) {
        // 이미지 로딩
        String imageUrl = adData.getIconImage().getImage();
        // Both the URL and the checksum go to the requester, which reports the result through the
        // callback below.
        String checkSum = adData.getIconImage().getImgCheckSum();

        BannerImageRequester requester = new BannerImageRequester(context);
        requester.setCallback(new BannerImageDownloadTask.DownloadCallback() {

            @Override
            public void onSuccess(String url) {
                // The icon was cached under the name its URL gives.
                String fileName = ImageCacheVerifier.extractFileName(imageUrl);
                // The path is rebuilt from the captured imageUrl as data directory, then
                // separator, then the file name taken from the URL.
                String imagePath = StorageUtil.getDataDirectory(context) + File.separator + fileName;

                // The constructor decodes the file at that path; if decoding fails, the drawable
                // holds no bitmap and the icon area stays blank.
                Drawable iconDrawable = new BitmapDrawable(context.getResources(), imagePath);
                // imageView is the same object that the card holds, so this works whether the
                // callback arrives before or after createInfoLayout adds it.
                imageView.setImageDrawable(iconDrawable);
            }

            @Override
            public void onFailure(String error) {

            }
        });
        // The download starts before the card is built, so the card does not wait for it.
        requester.requestImage(imageUrl, checkSum);

        LinearLayout adLayout = createInfoLayout(imageUrl, "Sponsored");
        // The button row goes below the info block at full width; LinearLayout converts these
        // RelativeLayout params to its own and keeps their size.
        adLayout.addView(createMoreButtonRow(moreButtonWidth, moreButtonHeight), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return adLayout;
    }

    // 좌측 상단 버튼
    public RelativeLayout createLeftLayout(ImageView button) {
        // Weight 1 lets the wrapper share a LinearLayout parent with its siblings; with three
        // wrappers of weight 1, each gets a third of the space.
        RelativeLayout layout = new RelativeLayout(context);

        try  {
            LinearLayout.LayoutParams dlayout
                    = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // 10 dip from the left and top of the wrapper's slot.
            dlayout.setMargins(mediumMargin, mediumMargin, 0, 0);
            layout.setLayoutParams(dlayout);

            RelativeLayout.LayoutParams headerParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Overrides MATCH_PARENT and WRAP_CONTENT so the holder is an exact iconSize square.
            headerParam.width = iconSize;
            headerParam.height = iconSize;
            headerParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            headerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // With the outer margin of 10 dip, this places the button about 15 dip from the slot's
            // top-left corner.
            headerParam.setMargins(smallMargin, smallMargin, 0, 0);

            LinearLayout.LayoutParams lp
                    = new LinearLayout.LayoutParams(iconSize, iconSize);
            button.setLayoutParams(lp);

            LinearLayout headerLeft = new LinearLayout(context);
            RelativeLayout.LayoutParams closeButtonParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParam.setMargins(0, 0, 0, 0);
            headerLeft.addView(button, lp);

            // Any exception is logged, and the wrapper is returned as far as it was built, which
            // may be empty.
            layout.addView(headerLeft, headerParam);

        } catch (Exception ex) {
            AdLogger.logException(ex);
        }

        return layout;
    }

    // 닫기 버튼
    public RelativeLayout createRightLayout(ImageView button) {
        RelativeLayout layout = new RelativeLayout(context);

        try {

            LinearLayout.LayoutParams dlayout
                    = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Mirrors createLeftLayout: the 10 dip margins are on the right and top instead.
            dlayout.setMargins(0, mediumMargin, mediumMargin, 0);
            layout.setLayoutParams(dlayout);

            RelativeLayout.LayoutParams headerParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerParam.width = iconSize;
            headerParam.height = iconSize;
            // Pinned to the top-right corner of the wrapper, with a further 5 dip inset.
            headerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            headerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            headerParam.setMargins(0, smallMargin, smallMargin, 0);

            // Unlike in createLeftLayout, these params reach the button only through addView.
            LinearLayout.LayoutParams lp
                    = new LinearLayout.LayoutParams(iconSize, iconSize);

            LinearLayout headerRight = new LinearLayout(context);
            RelativeLayout.LayoutParams closeButtonParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParam.setMargins(0, 0, 0, 0);
            headerRight.addView(button, lp);

            layout.addView(headerRight, headerParam);

        } catch (Exception ex) {
            AdLogger.logException(ex);
        }

        return layout;
    }

    // 플레이 버튼
    public RelativeLayout createCenterLayout(ImageView button) {
        RelativeLayout layout = new RelativeLayout(context);

        try {

            // The play button is a 55 dip square, larger than the 33 dip corner icons.
            int playButtonSize = ScreenUtil.dipToPx(context, 55);

            LinearLayout.LayoutParams dlayout
                    = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // No margins, so the button centers in the whole slot.
            dlayout.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(dlayout);

            RelativeLayout.LayoutParams headerParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerParam.width = playButtonSize;
            headerParam.height = playButtonSize;
            // Centers the holder in the wrapper, which fills its slot.
            headerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            LinearLayout.LayoutParams lp
                    = new LinearLayout.LayoutParams(playButtonSize, playButtonSize);
            button.setLayoutParams(lp);
            // Starts hidden; AbstractVideoAdDialog.setPlayButtonState shows it when given 0 or 2.
            button.setVisibility(View.GONE);

            LinearLayout headerCenter = new LinearLayout(context);
            RelativeLayout.LayoutParams closeButtonParam
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParam.setMargins(0, 0, 0, 0);
            headerCenter.addView(button, lp);

            layout.addView(headerCenter, headerParam);
        } catch (Exception ex) {
            AdLogger.logException(ex);
        }

        return layout;
    }

    /**
     * 레이아웃 여백과 이미지 크기 초기화
     */
    private void initSizes() {
        // All five sizes are dip values converted for the current screen density; they are
        // computed once per builder.
        smallMargin = ScreenUtil.dipToPx(context, 5);
        mediumMargin = ScreenUtil.dipToPx(context, 10);

        imageSize = ScreenUtil.dipToPx(context, 88);
        descriptionHeight = ScreenUtil.dipToPx(context, 100);
        iconSize = ScreenUtil.dipToPx(context, 33);
    }

    /**
     * 광고 정보 레이아웃 생성
     */
    private LinearLayout createInfoLayout(String imageUrl, String sponsoredText) {
        LinearLayout info = new LinearLayout(context);
        // 10 dip of padding on every side of the card.
        info.setPadding(mediumMargin, mediumMargin, mediumMargin, mediumMargin);
        info.setOrientation(LinearLayout.VERTICAL);

        // 이미지 레이아웃
        LinearLayout imagelayout = new LinearLayout(context);
        imagelayout.setGravity(Gravity.CENTER);

        // FIT_XY stretches the icon to fill the imageSize square whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));

        imagelayout.addView(imageView);

        // 설명 레이아웃
        LinearLayout adTextLayout = new LinearLayout(context);
        adTextLayout.setOrientation(LinearLayout.VERTICAL);
        adTextLayout.setPadding(0, smallMargin, 0, 0);
        // Title, sponsored label and description are centered in a vertical stack 5 dip below the
        // image.
        adTextLayout.setGravity(Gravity.CENTER);

        TextView titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setText(adData.getDialogTitle());

        TextView sponsoredLink = new TextView(context);
        sponsoredLink.setGravity(Gravity.CENTER);
        sponsoredLink.setTextColor(Color.GRAY);
        sponsoredLink.setText(sponsoredText);

        TextView descriptionTextView = new TextView(context);
        descriptionTextView.setGravity(Gravity.CENTER);
        // A fixed pixel height keeps the card the same size however long the description is.
        descriptionTextView.setHeight(descriptionHeight);
        descriptionTextView.setTextColor(Color.BLACK);
        // Given in sp, so the text follows the user's font-size setting.
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        descriptionTextView.setText(adData.getDescription());

        adTextLayout.addView(titleTextView);
        adTextLayout.addView(sponsoredLink);
        adTextLayout.addView(descriptionTextView);

        info.addView(imagelayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        info.addView(adTextLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return info;
    }

    /**
     * 버튼들을 담은 하단 레이아웃 생성
     */
    private LinearLayout createMoreButtonRow(int width, int height) {
        // Width WRAP_CONTENT with weight 1 makes the info text take all the width left over after
        // the fixed-size button, which pushes the button to the right end.
        LinearLayout.LayoutParams moreParam
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        moreParam.weight = 1f;

        LinearLayout.LayoutParams buttonParam
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParam.weight = 1.2f;

        // 모두 가로 배열
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);

        // 안내 문구
        TextView poweredByAdview = new TextView(context);
        poweredByAdview.setGravity(Gravity.CENTER_VERTICAL);
        poweredByAdview.setTextColor(Color.GRAY);
        poweredByAdview.setText(adData.getInfoText());

        // 더 많은 정보 보기...
        Button moreButton = new Button(context);
        // 2 px of right padding, given directly in pixels.
        moreButton.setPadding(0, 0, 2, 0);

        RelativeLayout.LayoutParams relativeParam
                = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These RelativeLayout rules are never applied to a view. The row is a LinearLayout, and
        // moreButton gets its own params.
        relativeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativeParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // 버튼 이미지 로딩
        Bitmap btnMoreBitmap = BitmapLoader.loadAssetBitmap("btn_more.png");
        Drawable btnMoreDrawable = new BitmapDrawable(context.getResources(), btnMoreBitmap);
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            moreButton.setBackground(btnMoreDrawable);
        } else {
            moreButton.setBackgroundDrawable(btnMoreDrawable);
        }
        // The button gets exactly the width and height in pixels that the caller passed to
        // createAdLayout.
        moreButton.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        moreButton.setTag("more");
        moreButton.setOnClickListener(clickListener);

        // Only the text gets a weight, so the button keeps its own size at the end of the row.
        bottom.addView(poweredByAdview, moreParam);
        bottom.addView(moreButton);

        return bottom;
    }

}
