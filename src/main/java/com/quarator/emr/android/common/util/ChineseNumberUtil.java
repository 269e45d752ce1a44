/*
 * Converts a decimal string to Chinese numerals by walking its thousands, hundreds, tens and ones
 * digits, writing each nonzero digit with its unit and a single 零 for any run of zeros between
 * nonzero digits; 0 yields an empty string.
 */
package com.quarator.emr.android.common.util;

/**
 * 阿拉伯数字（1到9999）转中文数字，如"12"为"十二"，"105"为"一百零五"
 */
public class ChineseNumberUtil {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };

	public static String toChinese(String arabicNumber) {
		int number = Integer.parseInt(arabicNumber.trim());
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--) {
			int digit = number / (int) Math.pow(10, i) % 10;
			if (digit == 0) {
				// Zeros only mark that a 零 may be needed, and only after a higher digit was
				// written: 1005 gives 一千零五, while trailing zeros in 1000 are dropped because no
				// later digit consumes the mark.
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[digit]).append(UNITS[i]);
			}
		}
		// 十到十九读作"十X"而非"一十X"
		return sb.toString().replaceFirst("^一十", "十");
	}
}
