/*
 * Covers the path through TeikokuBillingObserver, chosen by setting market to 2 under the
 * BillingHost shadow. Purchases and restores go to an external market app through
 * startActivityForResult. Tests install that app in the shadow package manager, pull the request
 * intent, and feed an answer back. The answer is produced either by UnpaidMarketActivity or by
 * hand with ITEM_ID or ERROR_CODE extras.
 */
package jp.syronor.billing;

import static jp.syronor.billing.BillingHost.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import jp.teikoku.market.UnpaidMarketActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingHost.class, instrumentedPackages = "jp.syronor.billing")
public class TeikokuBillingObserverTest {

    private static final String[] ALL = {"syronor.point100", "syronor.point500", "syronor.fullversion"};

    @Before
    public void setUp() {
        // Set before any open, because the market is read when the billing activity starts.
        market = 2;
        listen();
    }

    /** The host installs the market app. */
    private static void install() throws Exception {
        // Registers an activity with filters for both actions, so the billing and restore intents
        // resolve. Without this, a buy shows the not-access dialog, as the last test checks.
        ComponentName app = new ComponentName("jp.teikoku.market", UnpaidMarketActivity.class.getName());
        ShadowPackageManager pm = shadowOf(getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, new IntentFilter(TeikokuBillingObserver.ACTION_BILLING));
        pm.addIntentFilterForActivity(app, new IntentFilter(TeikokuBillingObserver.ACTION_RESTORE));
    }

    private static Intent asked(Activity a) {
        // Pops the next startActivityForResult record, so each request must be read exactly once.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        return asked.intent;
    }

    private static void answer(Activity a, Intent asked, Intent data) {
        // receiveResult finds the request code of the matching started intent and passes it to
        // onActivityResult.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void yesAsksTheMarketAppWithItemAndClassNameAndItsUnpaidAnswerToasts() throws Exception {
        install();
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent asked = asked(a);
        assertEquals("syronor.point100", asked.getStringExtra("ITEM_ID"));
        assertEquals(SyronorBillingBaseActivity.class.getName(), asked.getStringExtra("CLASS_NAME"));
        // The market activity runs on a copy of the request, and the result code and intent it
        // sets are relayed back unchanged.
        Activity market = Robolectric.buildActivity(UnpaidMarketActivity.class, new Intent(asked)).setup().get();
        shadowOf(a).receiveResult(asked, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());
        idle();
        assertEquals(a.getString(R.string.kb_purchase_no_update), ShadowToast.getTextOfLatestToast());
        // The unpaid answer only shows a toast and fires no callback.
        assertNull(result);
    }

    @Test
    public void suspensionAnswerShowsItsDialogWhoseOkReportsFailure() throws Exception {
        install();
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(a, asked(a), new Intent().putExtra("ERROR_CODE", "SUSPENSION"));
        assertEquals(a.getString(R.string.kbt_error_suspension), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("failed SUSPENTION", result);
    }

    @Test
    public void paidAnswerAddsThePoints() throws Exception {
        install();
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(a, asked(a), new Intent().putExtra("ITEM_ID", "syronor.point100"));
        // A fresh SyronorBilling reads the stored balance: 100 for point100.
        assertEquals(100, new SyronorBilling(getApplication()).getPoint());
        assertEquals("success syronor.point100", result);
    }

    @Test
    public void restoreAnswerListingAZeroPointItemMakesItEntitled() throws Exception {
        install();
        SyronorBillingBaseActivity a = open((String[]) null);
        // ITEM_ID comes as a String array here. Only the zero-point full version becomes entitled,
        // and the success callback names it.
        answer(a, asked(a), new Intent().putExtra("ITEM_ID", new String[] {"syronor.point100", "syronor.fullversion"}));
        assertEquals("[syronor.fullversion]", SyronorBilling.getEntitledItem(getApplication()).toString());
        assertEquals("success syronor.fullversion", result);
    }

    @Test
    public void noMarketAppIsNotAccess() {
        // Nothing is installed, so no activity resolves the market intent.
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.kbt_error_not_access), message());
    }
}
