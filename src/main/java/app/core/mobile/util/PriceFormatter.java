package app.core.mobile.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A price as the sticker analytics events carry it: two decimals, no currency.
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String format(BigDecimal price) {
        return price == null ? "" : price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
