/*
 * Gives the billing tests a simulated host. A Robolectric shadow of SyronorBilling makes getMarket
 * answer the static market field. A callback writes each outcome into the static result string.
 * Other helpers start the billing activity from the intent SyronorBilling fires and tap its list
 * rows and dialog buttons. Each action drains the main looper afterwards, so dialogs, toasts and
 * callbacks posted by the code under test exist before the test asserts on them. registerPlay,
 * PaidPlay and paid together stand in for a Play service that sells and for the result it sends
 * back.
 */
package jp.syronor.billing;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The host's part in the billing tests: the market that getMarket() answers (as a shadow), the
 * game's callback, a paid Play service, and the user's taps on the list and the dialogs.
 */
@Implements(SyronorBilling.class)
public class BillingHost {
    static int market = 1;
    /**
     * Holds "success <item>" or "failed <code>" from the last callback; null means no callback has
     * fired since listen().
     */
    static String result;

    @Implementation
    protected int getMarket() {
        return market;
    }

    static void listen() {
        // Cleared first so an outcome left over from an earlier test cannot satisfy this test's
        // assertions.
        result = null;
        SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
            public void onBillingSuccess(String itemCode) {
                // For example, itemCode "syronor.point100" gives "success syronor.point100".
                result = "success " + itemCode;
            }

            public void onBillingFailed(String errorCode) {
                result = "failed " + errorCode;
            }
        });
    }

    /** Opens the billing activity as SyronorBilling starts it; null item ids is a restore. */
    static SyronorBillingBaseActivity open(String... itemIds) {
        // A plain activity, set up through resume, stands in for the game that calls
        // requestBilling.
        Activity game = Robolectric.setupActivity(Activity.class);
        new SyronorBilling(game).requestBilling(itemIds);
        // Pops the intent that requestBilling started from the game, so the activity is built with
        // exactly the extras SyronorBilling put in it.
        Intent it = shadowOf(game).getNextStartedActivity();
        // setup runs the lifecycle through resume, so onCreate reads the intent and service
        // binding begins here.
        SyronorBillingBaseActivity a = Robolectric.buildActivity(SyronorBillingBaseActivity.class, it).setup().get();
        idle();
        return a;
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock. Delayed work such
     * as the spinner timeout needs idleMainLooper with a duration.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Idles first so a dialog posted by pending work becomes the latest one. The latest dialog
        // may already be dismissed.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    public static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    static ListView list(Activity a) {
        // Yields null when the activity's layout has no list, as in a restore.
        return (ListView) a.findViewById(R.id.kb_listview1);
    }

    public static void choose(Activity a, int position) {
        ListView v = list(a);
        // The row view comes from the adapter, and position is passed as both position and id, so
        // the list's item-click listener sees the row as a real tap would.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        idle();
    }

    public static void registerPlay(IBinder service) {
        // Later bindService calls to this component deliver the given binder, so this must be
        // called before open.
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), service);
    }

    /** Play's answer once the buy intent has been paid. */
    public static void paid(SyronorBillingBaseActivity a, String itemCode) {
        // Delivers RESPONSE_CODE 0 and purchase JSON straight to onActivityResult. For
        // "syronor.point100" the token is "token-syronor.point100", which BillingUnityActivityTest
        // expects PaidPlay to receive in consumePurchase.
        a.onActivityResult(GplayBillingObserver.REQUEST_PURCHASE, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + itemCode + "\",\"purchaseToken\":\"token-" + itemCode + "\"}"));
        idle();
    }

    /** A Play billing service that sells: it gives a buy intent and owns what it is told. */
    public static class PaidPlay extends IInAppBillingService.Stub {
        /**
         * getPurchases puts this very list in its bundle, so items added before registering are
         * reported as owned.
         */
        public final ArrayList<String> owned = new ArrayList<String>();
        /**
         * Null until consumePurchase is first called; afterwards it holds the last token.
         */
        public String consumed;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // The bundle holds BUY_INTENT and no RESPONSE_CODE. Its pending intent wraps an empty
            // intent, so a test has to call paid to deliver the outcome.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed = purchaseToken;
            return 0;
        }
    }
}
