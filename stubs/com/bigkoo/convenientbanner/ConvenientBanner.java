// Stand-in for Bigkoo ConvenientBanner (not served here): a ViewPager of pages made by Holders, a dot indicator, timed turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ConvenientBanner<T> extends FrameLayout {
	private final ViewPager pager;
	private final LinearLayout dots;
	private CBViewHolderCreator creator;
	private List<T> data;
	private int[] indicator;
	private OnItemClickListener listener;
	private long interval;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder h = (Holder) creator.createHolder();
			View v = h.createView(getContext());
			h.UpdateUI(getContext(), position, data.get(position));
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (listener != null) listener.onItemClick(position);
				}
			});
			container.addView(v);
			return v;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			container.removeView((View) o);
		}
		@Override
		public int getItemPosition(Object o) {
			return POSITION_NONE;
		}
	};

	private final Runnable turn = new Runnable() {
		public void run() {
			// Jumps from the last page back to the first, since these pages are finite; the
			// library's loop pager keeps moving forward past the last page.
			if (adapter.getCount() > 0) pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
			postDelayed(this, interval);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDots();
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		creator = holderCreator;
		data = datas;
		pager.setAdapter(adapter);
		showDots();
		return this;
	}

	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		indicator = pageIndicatorId;
		showDots();
		return this;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	// Turning keeps running while the user touches the banner here; the library pauses it on touch
	// and resumes on release.
	public ConvenientBanner startTurning(long autoTurningTime) {
		stopTurning();
		interval = autoTurningTime;
		postDelayed(turn, interval);
		return this;
	}

	public void stopTurning() {
		removeCallbacks(turn);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		showDots();
	}

	private void showDots() {
		dots.removeAllViews();
		for (int i = 0; indicator != null && i < adapter.getCount(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(indicator[i == pager.getCurrentItem() ? 1 : 0]);
			iv.setPadding(5, 0, 5, 10);
			dots.addView(iv);
		}
	}
}
