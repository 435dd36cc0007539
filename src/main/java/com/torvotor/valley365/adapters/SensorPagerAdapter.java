package com.torvotor.valley365.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager over ready-made page views (the favorites, buttons, sensors and status pages of an
 * overview grid card). The card builds the views itself and hands the list over, either in the
 * constructor or later through pages / setPages followed by notifyDataSetChanged.
 */
public class SensorPagerAdapter extends PagerAdapter {

    public ArrayList<View> pages;

    /**
     * The context is the card's; the pages arrive already inflated, so nothing is inflated here.
     */
    public SensorPagerAdapter(Context context, ArrayList<View> pages) {
        this.pages = pages;
    }

    public void setPages(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A page kept from an earlier pass may still sit in the old pager page.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * The page list is replaced as a whole, so every page is laid out again after a change.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
