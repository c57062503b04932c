/*
 * Runs SyronorBillingBaseActivity with market 3 so that it uses AmazonBillingObserver, then checks
 * the observer against responses built with the SDK's builders. BillingHost is installed as a
 * shadow and imported statically; its helpers open the activity, drive dialogs and capture the
 * reported outcome as text such as "success syronor.point100". Tests that hand in purchases or
 * updates first deliver a successful user-data answer, so the list is up before them.
 */
package jp.syronor.billing;

import static jp.syronor.billing.BillingHost.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The Appstore's paid answers are built with the SDK's builders, as no Appstore runs here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingHost.class, instrumentedPackages = "jp.syronor.billing")
public class AmazonBillingObserverTest {

    /**
     * Two point skus and one 0-point sku; the restore assertions rely on fullversion being the
     * 0-point one.
     */
    private static final String[] ALL = {"syronor.point100", "syronor.point500", "syronor.fullversion"};
    private static final UserData USER = new UserDataBuilder().setUserId("user").setMarketplace("JP").build();

    @Before
    public void setUp() {
        // Market 3 makes the activity pick the Amazon observer, as the cast in observer() relies
        // on.
        market = 3;
        listen();
    }

    private static AmazonBillingObserver observer(SyronorBillingBaseActivity a) {
        AmazonBillingObserver o = (AmazonBillingObserver) a.mSyronorObserver;
        // A SUCCESSFUL user-data answer makes the observer call showBillingList, and idling runs
        // that before the observer is returned.
        o.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(USER).build());
        idle();
        return o;
    }

    private static Receipt receipt(String itemCode) {
        // The receipt id is derived from the sku, for example receipt-syronor.point100; restores
        // look only at the sku and the cancel state.
        return new ReceiptBuilder().setReceiptId("receipt-" + itemCode).setSku(itemCode)
                .setProductType(ProductType.CONSUMABLE).setPurchaseDate(new Date()).build();
    }

    private static PurchaseUpdatesResponse updates(List<Receipt> receipts) {
        // setHasMore(false) makes each response the last page, so the observer reports at once
        // instead of asking for more.
        return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setUserData(USER)
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
                .setReceipts(receipts).setHasMore(false).build();
    }

    @Test
    public void userDataFailureShowsAnErrorDialogWhoseOkReportsFailure() throws Exception {
        SyronorBillingBaseActivity a = open(ALL);
        // No answer is faked here: the SDK's own user-data request is left to fail, so the test
        // polls for up to 30 seconds until the progress dialog is replaced.
        long end = System.currentTimeMillis() + 30000;
        while (dialog() instanceof ProgressDialog && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(a.getString(R.string.kbt_error_access_error), message());
        // The failure is checked only after the error dialog's button is pressed.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("failed AE", result);
    }

    @Test
    public void successfulPurchaseAddsThePointsAndIsFulfilled() {
        SyronorBillingBaseActivity a = open(ALL);
        AmazonBillingObserver o = observer(a);
        // Row 0 is chosen first, as on a device, and then the purchase answer is handed in
        // directly.
        choose(a, 0);
        o.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setUserData(USER)
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(receipt("syronor.point100")).build());
        idle();
        // A new SyronorBilling reads the shared preferences, so 100 shows that the points were
        // saved.
        assertEquals(100, new SyronorBilling(getApplication()).getPoint());
        assertEquals("success syronor.point100", result);
        boolean fulfilled = false;
        // Fulfillment is detected from the SDK's log output under tag Kiwi, by a message ending in
        // sendNotifyFulfillment.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) {
            fulfilled |= item.msg.endsWith("sendNotifyFulfillment");
        }
        assertTrue(fulfilled);
    }

    @Test
    public void purchaseUpdatesWithAZeroPointReceiptMakeItEntitled() {
        // A null item list opens the activity with no ITEM_ID, which is restore mode.
        SyronorBillingBaseActivity a = open((String[]) null);
        // The point receipt is skipped, so only the 0-point one is entitled and reported.
        observer(a).onPurchaseUpdatesResponse(updates(Arrays.asList(receipt("syronor.point100"), receipt("syronor.fullversion"))));
        assertEquals("[syronor.fullversion]", SyronorBilling.getEntitledItem(getApplication()).toString());
        assertEquals("success syronor.fullversion", result);
    }

    @Test
    public void purchaseUpdatesWithoutReceiptsToastAndReportFailure() {
        SyronorBillingBaseActivity a = open((String[]) null);
        // An empty receipt list leaves restored null, so NOTPAY shows the no-update toast and is
        // reported as a failure.
        observer(a).onPurchaseUpdatesResponse(updates(Collections.<Receipt>emptyList()));
        idle();
        assertEquals(a.getString(R.string.kb_purchase_no_update), ShadowToast.getTextOfLatestToast());
        assertEquals("failed NOTPAY", result);
    }
}
