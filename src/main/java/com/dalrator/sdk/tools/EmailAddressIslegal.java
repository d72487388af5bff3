/*
 * Accepts a trimmed address with a local part, @, dot-separated domain labels and a final label of
 * two or more letters; null gives false.
 */
package com.dalrator.sdk.tools;

import java.util.regex.Pattern;

public class EmailAddressIslegal {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
