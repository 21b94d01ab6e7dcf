package com.velvilia.book.controls.wheelview;

/** 轮适配器接口。 */
public interface WheelAdapter {
	/** 返回轮项的数量。
	 * @return 轮项的数量。 */
	int getItemsCount();

	/** 返回轮项符合给定的 index（索引）。
	 * @param index 项目的所需的 index （索引）。
	 * @return 指定的 index （索引）的项目。 */
	String getItem(int index);

	/** 返回轮的项目的最大长度。
	 * @return 最大长度。 */
	int getMaximumLength();
}
