/*
 * Stand-in for Google Play's billing service (Google Play is not rebuilt). It answers unpaid:
 * billing is supported, every purchase is answered "user canceled" (1) and nothing is owned.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class UnpaidBillingService extends Service {

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 1);
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            return b;
        }

        /** Nothing is owned, so nothing can be consumed: 8, item not owned. */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
