/*
 * Stand-in for Facebook App Events (the service can't be had here): accepts events and purchases
 * and drops them.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final AppEventsLogger INSTANCE = new AppEventsLogger();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return INSTANCE;
    }

    public void logEvent(String eventName) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    }
}
