/*
 * Performs each operation in BigDecimal and returns the result as a double.
 */
package com.dalrator.sdk.tools;

import java.math.BigDecimal;

/**
 * Money arithmetic without the binary rounding of double (0.1 + 0.2 gives 0.3).
 */
public class DoubleOperationUtil {

	private static final int DEFAULT_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		// BigDecimal.valueOf uses Double.toString, so 0.1 enters as exactly 0.1 rather than its
		// binary value.
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double div(double v1, double v2) {
		return div(v1, v2, DEFAULT_DIV_SCALE);
	}

	/** v1 / v2 rounded half up to scale decimals. */
	public static double div(double v1, double v2, int scale) {
		// div(1, 3) gives 0.3333333333 at the default scale of 10; a zero divisor throws
		// ArithmeticException.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}
