package jp.syronor.billing;

import android.content.Intent;

/**
 * Talks to one market's store for SyronorBillingBaseActivity.
 */
public interface ISyronorBillingObserver {
    /** Connects to the store, then calls showBillingList() on the activity. */
    public void initializeBilling();
    public void startBilling(String itemCode);
    public void startRestore();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onResume();
}
