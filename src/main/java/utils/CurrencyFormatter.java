/*
 * Builds currency NumberFormats for the device's first configured locale, swapping in an ISO
 * currency code given per call or else the one stored on the shared singleton.
 */
package utils;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Formats amounts in the rider's wallet currency, or in the currency a trip names.
 */
public class CurrencyFormatter {

    private static CurrencyFormatter instance;
    private final Context context;
    private String currency;

    private CurrencyFormatter(Context context) {
        // Only the application context is held, since the singleton outlives any screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized CurrencyFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new CurrencyFormatter(context);
        }
        return instance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public NumberFormat getFormat(String code) {
        NumberFormat format = NumberFormat.getCurrencyInstance(context.getResources().getConfiguration().getLocales().get(0));
        // A per-call code wins: getFormat("EUR") gives euros even after setCurrency("USD"), and
        // with both null the locale's own currency stays.
        String currencyCode = code != null ? code : currency;
        if (currencyCode != null) {
            try {
                format.setCurrency(Currency.getInstance(currencyCode));
            } catch (IllegalArgumentException e) {
                AppLogger.handleException(CurrencyFormatter.class.getSimpleName(), e);
            }
        }
        return format;
    }
}
