/*
 * Feeds Check's phone and password validators a list of values they must accept and a list they
 * must refuse, each value passed as the assert message so a failure names it.
 */
package com.quarator.emr.android.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckTest {

	@Test
	public void phoneNumbersAndPasswordsAreAcceptedAndRefusedByTheRules() {
		for (String phone : new String[]{"13800138000", "19912345678"}) {
			assertTrue(phone, Check.checkCellphoneNo(phone));
		}
		// Refused: wrong second digit, ten and twelve digits, a country prefix, a letter, empty
		// and null.
		for (String phone : new String[]{"12800138000", "1380013800", "138001380001", "+8613800138000", "1380013800a", "", null}) {
			assertFalse(phone, Check.checkCellphoneNo(phone));
		}
		for (String password : new String[]{"abc123", "ABCdef123456"}) {
			assertTrue(password, Check.checkPassword(password));
		}
		// Refused: five and thirteen characters, a space, an underscore, Chinese characters, empty
		// and null.
		for (String password : new String[]{"abc12", "abcdef1234567", "abc 123", "abc_123", "密码abc123", "", null}) {
			assertFalse(password, Check.checkPassword(password));
		}
	}
}
