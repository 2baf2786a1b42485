/*
 * Parses the raw Alipay string once, in the constructor; any field whose part is missing or
 * malformed stays null, and toString prints it as null.
 */
package com.zaltevel.cloudtree.pay.alipay;

/**
 * Alipay's answer to a payment, "resultStatus={...};memo={...};result={...}"; resultStatus 9000
 * means paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			int start = part.indexOf("={");
			// Skips parts with no "={" or no closing brace, such as an empty piece after a
			// trailing ';'.
			if (start < 0 || !part.endsWith("}")) {
				continue;
			}
			String value = part.substring(start + 2, part.length() - 1);
			// resultStatus must be tested before result, because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = value;
			} else if (part.startsWith("result")) {
				result = value;
			} else if (part.startsWith("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
