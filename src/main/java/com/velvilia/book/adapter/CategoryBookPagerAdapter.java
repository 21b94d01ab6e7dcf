/*
 * PagerAdapter over prebuilt page views. Pages are added to and removed from the ViewPager
 * container as it asks, and each page object is the view itself.
 */
package com.velvilia.book.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @Description: 分页视图适配器（页面与标题）
 */
public class CategoryBookPagerAdapter extends PagerAdapter {
	private List<View> views;
	/**
	 * Must have at least as many entries as views, or getPageTitle fails for the later pages.
	 */
	private String[] titles;

	public CategoryBookPagerAdapter(List<View> views, String[] titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity holds because instantiateItem returns the view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
