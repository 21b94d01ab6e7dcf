/*
 * Declares what an implementer reports for a page direction: whether turning that way is possible,
 * the ZLView to show next, and whether the page is the first or last of its chapter.
 */
package com.velvilia.book.listener;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public interface ReaderTurnPageListener {
	

	/**
	 * 判断下一页是否可以翻到
	 */
	public boolean canScroll(ZLViewEnums.PageIndex direction);
	
	/**
	 * 返回下一张view
	 */
	public ZLView nextView(ZLViewEnums.PageIndex direction);
	
	/**
	 * 页面是否为章节第一页或者最后一页
	 */
	public boolean OnPageStateEndOrStart(ZLViewEnums.PageIndex direction);
}
