// Stand-in for the easemob chat SDK's HanziToPinyin; pinyin4j does the conversion.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		/** The pinyin of a Chinese character, or the text itself for anything else. */
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private static HanziToPinyin instance = new HanziToPinyin();

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/**
	 * One token per character: a Chinese character's first reading, any other character as it is.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyins;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyins = null;
			}
			tokens.add(new Token(pinyins == null || pinyins.length == 0 ? String.valueOf(c) : pinyins[0]));
		}
		return tokens;
	}
}
