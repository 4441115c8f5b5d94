/*
 * Supplies a fixed array of prebuilt ImageViews to a ViewPager, one page per array slot. With the
 * three-argument constructor on Lollipop or later, views that are not GifImageView are wrapped in
 * a RelativeLayout that fills the page before being added. GifImageView instances, and every view
 * in the other cases, are added unwrapped.
 */
package com.co.garridor.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.util.ScreenUtil;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Must be non-null, since getCount reads its length.
     */
    private ImageView[] views;
    private Bitmap[] bitmaps;
    private boolean gifEnabled = false;

    public BannerPagerAdapter(Context context, ImageView[] views) {
        this.context = context;
        this.views = views;
    }

    public BannerPagerAdapter(Context context, ImageView[] views, Bitmap[] bitmaps) {
        gifEnabled = true;
        this.context = context;
        this.bitmaps = bitmaps;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Valid because instantiateItem returns the added view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;
        // The parsed comparison is constant true, so gifRule holds exactly on Lollipop or later
        // devices.
        boolean gifRule = (Integer.parseInt("12") >= 8) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        if (gifEnabled && gifRule) {
            // 캐시된 view 가 gif 일 경우 pagerView 로 래핑하지 않음
            if (views[position] instanceof GifImageView) {
                view = views[position];
            } else {
                try {
                    view = createPagedView(position);
                } catch (Exception e) {
                    // If wrapping fails, the raw view is added instead so the page is never left
                    // empty.
                    view = views[position];
                }
            }
        } else {
            view = views[position];
        }

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        // Detaching the cached ImageView from its wrapper lets it be added to a new parent when
        // the page is instantiated again. Android rejects adding a view that still has a parent.
        if (view instanceof RelativeLayout) {
            ((RelativeLayout) view).removeAllViews();
        }
        ((ViewPager) container).removeView((View) view);
    }

    private RelativeLayout createPagedView(int position) {
        RelativeLayout pagedView = new RelativeLayout(context);

        int dpHeight = 100;
        int dpWidth = 50;
        int pHeight = ScreenUtil.dipToPx(context, dpHeight);
        int pWidth = ScreenUtil.dipToPx(context, dpWidth);
        int dHeight = ScreenUtil.getScreenHeight(context) - pHeight;
        int dWidth = ScreenUtil.getScreenWidth(context) - pWidth;

        RelativeLayout.LayoutParams behindLayout = new RelativeLayout.LayoutParams(dWidth, dHeight);
        behindLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams childLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        childLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ImageView behind = new ImageView(context);
        behind.setBackgroundColor(Color.TRANSPARENT);
        behind.setAlpha(0.5f);

        // The cached view fills the wrapper and is centered in it.
        pagedView.addView(views[position], childLayout);

        return pagedView;
    }
}
