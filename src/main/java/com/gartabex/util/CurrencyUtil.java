package com.gartabex.util;

/**
 * A utility class to get the currency symbol for a given ISO 4217 currency code.
 */
public final class CurrencyUtil {

	/**
	 * Used to get the Currency Symbol for a given currency code.
	 *
	 * @param code Currency Code as type String.
	 * @return The Currency Symbol as type String. If a match is not found it will return an empty String.
	 */
	public static String getSymbolForCode(final String code) {

		Currency curr;

		for (int i = 0; i < Currency.values().length; i++) {

			curr = Currency.values()[i];

			// Matching ignores case, so "usd" finds USD. A null code matches nothing and yields
			// "".
			if (curr.code.equalsIgnoreCase(code)) {
				return curr.symbol;
			}
		}
		return "";
	}

	public static String getCurrencySymbol(final String code) {
		return getSymbolForCode(code);
	}

	public static String getSymbol(final String code) {
		return getSymbolForCode(code);
	}

	public enum Currency {

		/**
		 * USD and CAD share "$", so the symbol alone cannot tell them apart.
		 */
		USD("USD","$"),
		CAD("CAD","$")
		;

		private final String code;
		private final String symbol;

		Currency(final String code, final String symbol) {
			this.code = code;
			this.symbol = symbol;
		}
	}
}
