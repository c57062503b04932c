/*
 * Drives the Teikoku market app with two actions: a purchase sends ACTION_BILLING with the item
 * code, and a restore sends ACTION_RESTORE. Both carry the activity's className and are started
 * for a result. ask() first checks that some activity resolves the intent and otherwise reports
 * NOTACCESS. onActivityResult serves both request codes: a paid purchase records points or an
 * entitled item, a restore entitles 0-point skus, and any ERROR_CODE goes to the error handler.
 */
package jp.syronor.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

/**
 * The Teikoku market app, asked once per request through startActivityForResult. It answers with
 * ERROR_CODE (NOTPAY, SUSPENSION, ERR1, ...) or, when paid, the ITEM_ID it sold, or for a restore
 * the owned ITEM_ID codes.
 */
public class TeikokuBillingObserver implements ISyronorBillingObserver {

    static final String ACTION_BILLING = "jp.teikoku.market.action.BILLING";
    static final String ACTION_RESTORE = "jp.teikoku.market.action.RESTORE";
    static final int REQUEST_BILLING = 2001;
    static final int REQUEST_RESTORE = 2002;

    private final SyronorBillingBaseActivity activity;

    public TeikokuBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    /** Nothing to connect to: the market app is asked per request. */
    @Override
    public void initializeBilling() {
        activity.showBillingList();
    }

    @Override
    public void startBilling(String itemCode) {
        Intent it = new Intent(ACTION_BILLING);
        it.putExtra("ITEM_ID", itemCode);
        it.putExtra("CLASS_NAME", activity.className);
        ask(it, REQUEST_BILLING);
    }

    @Override
    public void startRestore() {
        Intent it = new Intent(ACTION_RESTORE);
        it.putExtra("CLASS_NAME", activity.className);
        ask(it, REQUEST_RESTORE);
    }

    private void ask(Intent it, int requestCode) {
        // A null resolve means no app handles the action, so no result will ever come back and the
        // progress is removed here.
        if (activity.getPackageManager().resolveActivity(it, 0) == null) {
            activity.removeProgress();
            activity.handleBillingError("NOTACCESS");
        } else {
            activity.startActivityForResult(it, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BILLING && requestCode != REQUEST_RESTORE) {
            return;
        }
        // A result that is not OK, or one without data, counts as a cancel for either request.
        if (resultCode != Activity.RESULT_OK || data == null) {
            activity.onCancelled("CANCEL");
            return;
        }
        String error = data.getStringExtra("ERROR_CODE");
        // No ERROR_CODE on a purchase means it was paid, and ITEM_ID then names the single item
        // sold.
        if (error == null && requestCode == REQUEST_BILLING) {
            String itemCode = data.getStringExtra("ITEM_ID");
            SyronorSku sku = activity.getSkuItem(itemCode);
            if (sku.point > 0) {
                activity.mBilling.appendPoint(sku.point);
            } else {
                SyronorBilling.addEntitledItem(activity, itemCode);
            }
            activity.onSuccess(itemCode);
            return;
        }
        // On a restore, ITEM_ID is a string array; if it holds no 0-point sku, the case falls
        // through as NOTPAY.
        if (error == null) {
            String restored = SyronorBilling.restoreEntitledItems(activity,
                    Arrays.asList(data.getStringArrayExtra("ITEM_ID")));
            if (restored != null) {
                activity.onSuccess(restored);
                return;
            }
            error = "NOTPAY";
        }
        activity.removeProgress();
        activity.handleBillingError(error);
        // A restore has no list to go back to, so the no-update toast also ends it.
        if (requestCode == REQUEST_RESTORE && error.equals("NOTPAY")) {
            activity.onFailed(error);
        }
    }

    @Override
    public void onResume() {
    }
}
