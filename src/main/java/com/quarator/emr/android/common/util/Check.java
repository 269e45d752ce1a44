/*
 * Validates registration and password input with two precompiled patterns; a null input returns
 * false instead of throwing, and matches() requires the whole string to fit, so a 12-digit number
 * fails.
 */
package com.quarator.emr.android.common.util;

import java.util.regex.Pattern;

/**
 * 注册、找回和修改密码的输入校验
 */
public class Check {

	/** 手机号：11位数字，1开头，第二位3-9 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 密码：6-12位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,12}$");

	public static boolean checkCellphoneNo(String cellphone) {
		return cellphone != null && CELLPHONE.matcher(cellphone).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
