/*
 * Handles Amazon Appstore purchasing for the billing activity as the SDK's PurchasingListener, so
 * each request sent through PurchasingService comes back later on one of the response callbacks. A
 * successful user-data answer opens the billing list. A successful purchase adds the sku's points
 * or, for a 0-point sku, records an entitled item, then notifies fulfillment and reports success.
 * A restore collects purchase updates page by page in the restored field, and status failures are
 * mapped to error codes and handed to fail().
 */
package jp.syronor.billing;

import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The Amazon Appstore. SyronorBillingBaseActivity registers this as the SDK's listener and asks
 * for the user data; the answers come back here.
 */
public class AmazonBillingObserver implements ISyronorBillingObserver, PurchasingListener {

    private final SyronorBillingBaseActivity activity;
    /** The last item made entitled by the restore that is running. */
    private String restored;

    public AmazonBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    /** The activity itself asks for the user data. */
    @Override
    public void initializeBilling() {
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // Only SUCCESSFUL opens the list; NOT_SUPPORTED and every other status become error codes.
        switch (response.getRequestStatus()) {
        case SUCCESSFUL:
            activity.showBillingList();
            break;
        case NOT_SUPPORTED:
            fail("BILLINGERROR_NOTSUPPORTED");
            break;
        default:
            fail("ACCESSERROR");
            break;
        }
    }

    @Override
    public void startBilling(String itemCode) {
        PurchasingService.purchase(itemCode);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
        case SUCCESSFUL:
            Receipt receipt = response.getReceipt();
            String itemCode = receipt.getSku();
            SyronorSku sku = activity.getSkuItem(itemCode);
            // A sku with points adds to the balance; a 0-point sku is kept as an owned item
            // instead.
            if (sku.point > 0) {
                activity.mBilling.appendPoint(sku.point);
            } else {
                SyronorBilling.addEntitledItem(activity, itemCode);
            }
            // Fulfillment is sent only after the points or the entitlement have been saved.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            activity.onSuccess(itemCode);
            break;
        case ALREADY_PURCHASED:
            fail("BILLINGERROR_ITEM_ALREADY_OWNED");
            break;
        case INVALID_SKU:
            fail("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
            break;
        case NOT_SUPPORTED:
            fail("BILLINGERROR_NOTSUPPORTED");
            break;
        default:
            fail("BILLINGERROR_RESULT_ERROR");
            break;
        }
    }

    @Override
    public void startRestore() {
        // Cleared first so that an earlier restore's item cannot become this one's result;
        // getPurchaseUpdates(true) asks for receipts from the start.
        restored = null;
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        switch (response.getRequestStatus()) {
        case SUCCESSFUL:
            for (Receipt receipt : response.getReceipts()) {
                SyronorSku sku = activity.getSkuItem(receipt.getSku());
                // Only uncancelled receipts of known 0-point skus are entitled, so a restore never
                // adds points.
                if (!receipt.isCanceled() && sku != null && sku.point == 0) {
                    SyronorBilling.addEntitledItem(activity, sku.itemCode);
                    restored = sku.itemCode;
                }
            }
            // While more pages remain, the next is requested with reset false and restored carries
            // across pages; only the last page reports, with the last entitled item or NOTPAY.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else if (restored != null) {
                activity.onSuccess(restored);
            } else {
                // With nothing entitled, NOTPAY goes both to the error handler and to onFailed.
                activity.handleBillingError("NOTPAY");
                activity.onFailed("NOTPAY");
            }
            break;
        case NOT_SUPPORTED:
            fail("BILLINGERROR_NOTSUPPORTED");
            break;
        default:
            fail("BILLINGERROR_RESULT_ERROR");
            break;
        }
    }

    /**
     * No product data is requested here, so this answer is ignored.
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    /**
     * Removes the progress dialog first, then hands the code to the activity's error handler.
     */
    private void fail(String errorCode) {
        activity.removeProgress();
        activity.handleBillingError(errorCode);
    }
}
