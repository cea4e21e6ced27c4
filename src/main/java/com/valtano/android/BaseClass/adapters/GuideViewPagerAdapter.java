/*
 * Feeds a pager from a fixed list of GuidePage objects. instantiateItem asks the page at that
 * position for a view, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view.
 */
package com.valtano.android.BaseClass.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valtano.android.BaseClass.Guide.Step.GuidePage;

import java.util.List;

/**
 * One pager page per GuidePage, in list order, each built by the page itself.
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<GuidePage> pages;

    public GuideViewPagerAdapter(Context context, List<GuidePage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built each time the pager brings back a page it destroyed.
        View page = pages.get(position).getView(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
