// Stand-in for Bigkoo ConvenientBanner's OnItemClickListener (not served here): told which banner page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}
