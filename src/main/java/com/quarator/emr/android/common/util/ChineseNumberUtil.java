package com.quarator.emr.android.common.util;

/**
 * 阿拉伯数字转中文数字，如"12"为"十二"，"105"为"一百零五"
 */
public class ChineseNumberUtil {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };

	public static String toChinese(String arabicNumber) {
		long number = Long.parseLong(arabicNumber.trim());
		if (number == 0) {
			return DIGITS[0];
		}
		// 十到十九读作"十X"而非"一十X"
		return convert(number).replaceFirst("^一十", "十");
	}

	private static String convert(long number) {
		if (number >= 100000000L) {
			return join(convert(number / 100000000L) + "亿", number % 100000000L, 10000000L);
		}
		if (number >= 10000) {
			return join(convert(number / 10000) + "万", number % 10000, 1000);
		}
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--) {
			int digit = (int) (number / (long) Math.pow(10, i) % 10);
			if (digit == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[digit]).append(UNITS[i]);
			}
		}
		return sb.toString();
	}

	/** 高位部分加上低位部分，低位不满一节时中间读"零" */
	private static String join(String high, long low, long full) {
		if (low == 0) {
			return high;
		}
		return high + (low < full ? DIGITS[0] : "") + convert(low);
	}
}
