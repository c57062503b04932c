/*
 * Talks to Google Play's In-app Billing v3 service over AIDL for the billing activity.
 * initializeBilling binds to the Play service; onServiceConnected stores the IInAppBillingService
 * and checks that in-app billing is supported before the list is shown, so startBilling and
 * startRestore depend on mService from that connection. A purchase launches Play's buy intent
 * under REQUEST_PURCHASE, and onActivityResult then saves points, consuming the purchase, or saves
 * an entitled item. Nonzero response codes go through fail(); an exception counts as code 2, or as
 * 6 while handling a purchase result.
 */
package jp.syronor.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

/**
 * Google Play In-app Billing version 3.
 */
public class GplayBillingObserver implements ISyronorBillingObserver, ServiceConnection {

    /**
     * Ties the buy flow's result back to this observer in onActivityResult.
     */
    static final int REQUEST_PURCHASE = 1001;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /** Play's response codes 1 to 8, by index code - 1. */
    private static final String[] ERRORS = {
        "BILLINGERROR_USER_CANCELED",
        "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
        "BILLINGERROR_RESULT_BILLING_UNAVAILABLE",
        "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
        "BILLINGERROR_RESULT_DEVELOPER_ERROR",
        "BILLINGERROR_RESULT_ERROR",
        "BILLINGERROR_ITEM_ALREADY_OWNED",
        "BILLINGERROR_ITEM_NOT_OWNED",
    };

    private final SyronorBillingBaseActivity activity;
    private IInAppBillingService mService;

    public GplayBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void initializeBilling() {
        // Setting the package limits the bind to Play's service; a false return is reported as
        // service unavailable, code 2.
        Intent it = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        it.setPackage("com.android.vending");
        if (!activity.bindService(it, this, Context.BIND_AUTO_CREATE)) {
            fail(2);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        if (mService == null) {
            fail(2);
            return;
        }
        // Code 0 means in-app items are supported for this package at API version 3; any other
        // code is passed to fail() as it is.
        try {
            int code = mService.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE);
            if (code == 0) {
                activity.showBillingList();
            } else {
                fail(code);
            }
        } catch (Exception e) {
            fail(2);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the reference cleared, a later startBilling or startRestore throws, and the catch
        // reports code 2.
        mService = null;
    }

    @Override
    public void startBilling(String itemCode) {
        try {
            // The empty last argument is the developer payload; a nonzero RESPONSE_CODE in the
            // bundle stops before any intent is launched.
            Bundle b = mService.getBuyIntent(API_VERSION, activity.getPackageName(), itemCode, ITEM_TYPE, "");
            int code = b.getInt("RESPONSE_CODE");
            if (code != 0) {
                fail(code);
                return;
            }
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            // Play's answer arrives through onActivityResult under REQUEST_PURCHASE.
            activity.startIntentSenderForResult(pi.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            fail(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return;
        }
        // A missing data intent counts as a cancel (1), and a missing RESPONSE_CODE extra reads as
        // 0.
        int code = data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || code != 0) {
            // A result that is not OK but has code 0 becomes a cancel: RESULT_CANCELED with code 0
            // gives fail(1).
            fail(code == 0 ? 1 : code);
            return;
        }
        try {
            JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            String itemCode = purchase.getString("productId");
            SyronorSku sku = activity.getSkuItem(itemCode);
            // Points are added before consumePurchase, so if consuming throws, the points stay and
            // code 6 is reported instead of success.
            if (sku.point > 0) {
                activity.mBilling.appendPoint(sku.point);
                mService.consumePurchase(API_VERSION, activity.getPackageName(), purchase.getString("purchaseToken"));
            } else {
                SyronorBilling.addEntitledItem(activity, itemCode);
            }
            activity.onSuccess(itemCode);
        } catch (Exception e) {
            fail(6);
        }
    }

    @Override
    public void startRestore() {
        try {
            // A null continuation token reads only the first page of owned items.
            Bundle owned = mService.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE, null);
            int code = owned.getInt("RESPONSE_CODE");
            if (code != 0) {
                fail(code);
                return;
            }
            // Only 0-point skus among the owned codes are entitled, and the last one entitled
            // becomes the success result.
            String restored = SyronorBilling.restoreEntitledItems(activity,
                    owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            if (restored != null) {
                activity.onSuccess(restored);
            } else {
                activity.handleBillingError("NOTPAY");
                activity.onFailed("NOTPAY");
            }
        } catch (Exception e) {
            fail(2);
        }
    }

    @Override
    public void onResume() {
    }

    /** A user's cancel (1) leaves the list open; other codes go to handleBillingError. */
    private void fail(int code) {
        if (code == 1) {
            activity.onCancelled(ERRORS[0]);
        } else {
            activity.removeProgress();
            // Codes 1 to 8 map through ERRORS and others pass through as digits: code 4 gives
            // BILLINGERROR_RESULT_ITEM_UNAVAILABLE, and code 12 gives "12".
            activity.handleBillingError(code > 0 && code <= ERRORS.length ? ERRORS[code - 1] : String.valueOf(code));
        }
    }
}
