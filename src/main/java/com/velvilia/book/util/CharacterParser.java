/*
 * Converts text to lowercase, toneless pinyin one char at a time with pinyin4j, keeping any char
 * that has no reading. Null input gives null and an empty string gives "".
 */
package com.velvilia.book.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** 汉字取拼音，其他字符原样保留 */
	public String getSelling(String chs) {
		if (chs == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If this is thrown, pinyin stays null and the character is appended unchanged
				// below.
				e.printStackTrace();
			}
			// Only the first reading of a character with several readings is used; pinyin4j gives
			// null for chars such as '1' or 'a', so "1a" comes back as "1a".
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
