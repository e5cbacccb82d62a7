/*
 * Backs a ViewPager with a fixed list of ready-made views and matching titles. instantiateItem
 * adds the view at a position to the container and returns that view itself as the page key, which
 * is why isViewFromObject compares by identity; destroyItem removes the same view.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.handler;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @Description Pager加载实现类
 */
public class DCPagerAdapter extends PagerAdapter {
    private List<View> mListViews;
    private String[]   mTitles;

    public DCPagerAdapter(List<View> list, String[] mTitle) {
        mListViews = list;
        mTitles = mTitle;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        view.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by the same positions as the views, so the array needs at least as
        // many entries as the view list.
        return mTitles[position];
    }

}
