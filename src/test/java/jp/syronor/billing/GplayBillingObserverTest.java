/*
 * Exercises the Google Play path of the billing activity in three setups: no service bound, the
 * unpaid service that cancels every buy and owns nothing, and PaidPlay followed by a simulated
 * paid result. Each test registers its service before open, because binding happens while the
 * activity is set up. Outcomes are then read from the callback's result string, the latest dialog
 * or toast, and the entitled-item store.
 */
package jp.syronor.billing;

import static jp.syronor.billing.BillingHost.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GplayBillingObserverTest {

    private static final String[] ALL = {"syronor.point100", "syronor.point500", "syronor.fullversion"};

    @Before
    public void setUp() {
        listen();
    }

    @Test
    public void unpaidServiceCancelsTheBuyAndLeavesTheListOpen() {
        // onBind(null) hands over the service's binder directly, without starting the service.
        registerPlay(new UnpaidBillingService().onBind(null));
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The latest dialog is the spinner from the buy. It is no longer showing, yet no callback
        // fired and the list is still open.
        assertFalse(((ProgressDialog) dialog()).isShowing());
        assertNull(result);
        assertFalse(a.isFinishing());
        assertNotNull(list(a));
    }

    @Test
    public void unpaidServiceRestoresNothingAndReportsFailure() {
        registerPlay(new UnpaidBillingService().onBind(null));
        // The cast makes the varargs parameter itself null, which open treats as a restore, rather
        // than an array holding one null.
        SyronorBillingBaseActivity a = open((String[]) null);
        assertNull(list(a));
        assertEquals(a.getString(R.string.kb_purchase_no_update), ShadowToast.getTextOfLatestToast());
        assertEquals("failed NOTPAY", result);
    }

    @Test
    public void paidZeroPointItemBecomesEntitledAndLeavesTheList() {
        registerPlay(new PaidPlay());
        SyronorBillingBaseActivity a = open(ALL);
        // Three requested items plus one extra trailing row.
        assertEquals(4, list(a).getAdapter().getCount());
        choose(a, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        paid(a, "syronor.fullversion");
        assertTrue(SyronorBilling.getEntitledItem(getApplication()).contains("syronor.fullversion"));
        assertEquals("success syronor.fullversion", result);
        // A fresh open lists 3 rows, because the entitled full version is now hidden.
        assertEquals(3, list(open(ALL)).getAdapter().getCount());
    }

    @Test
    public void noServiceShowsServiceUnavailableAndOkReportsFailure() {
        // No service is registered, so the bind finds nothing.
        SyronorBillingBaseActivity a = open(ALL);
        assertEquals(a.getString(R.string.kbt_error_service_unavailable), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("failed BRSU", result);
    }

    @Test
    public void playResponseCodeMapsToItsError() {
        registerPlay(new PaidPlay());
        SyronorBillingBaseActivity a = open(ALL);
        // RESPONSE_CODE 7 maps to the already-owned message.
        a.onActivityResult(GplayBillingObserver.REQUEST_PURCHASE, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("RESPONSE_CODE", 7));
        assertEquals(a.getString(R.string.kbt_error_item_already_owned), message());
    }
}
