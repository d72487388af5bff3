/*
 * Splits the raw Alipay answer on ";" and keeps the braced values of resultStatus, result and
 * memo. Any key that is not found stays null.
 */
package com.dalrator.sdk.pay.alipay;

import android.text.TextUtils;

/**
 * The answer of the Alipay payment call: "resultStatus={9000};memo={...};result={...}".
 * 9000 is paid, 8000 in progress, 4000 failed, 6001 left by the user.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * Null or empty input leaves all three fields null.
	 */
	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo={")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/** The text between "key={" and the last "}". */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// If there is no "}", or "}" comes before the value starts, the result is "". For example
		// "memo={}" gives "".
		if (content.lastIndexOf("}") < prefix.length())
			return "";
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
