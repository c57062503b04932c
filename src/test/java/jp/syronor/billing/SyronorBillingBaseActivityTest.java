/*
 * Tests the billing activity's own behaviour, with PaidPlay bound before every test. It covers
 * which rows the list shows and how each is drawn, and how requested ids, the point cap and
 * entitlement filter items. It also covers the dialog or toast each error code produces, the
 * no-network and timeout dialogs, and the age check row. Rows are read through the adapter's
 * getView and dialog text through BillingHost.message.
 */
package jp.syronor.billing;

import static jp.syronor.billing.BillingHost.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyronorBillingBaseActivityTest {

    private static final String[] ALL = {"syronor.point100", "syronor.point500", "syronor.fullversion"};

    @Before
    public void setUp() {
        listen();
        registerPlay(new PaidPlay());
    }

    private static String text(View row, int id) {
        // Throws if the row lacks the view, so the last row is checked with findViewById instead.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsItemsUnderTheCapWithNamePriceAndPointsThenTheAgeCheckRow() {
        // With 450 as the last argument only the 500-point item is left out. The list then holds
        // point100, the full version and the age check row.
        new SyronorBilling(getApplication(), 0, 450);
        ListView list = list(open(ALL));
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The item name sits in the view whose id is kb_age_check_textview. textView3 shows "N
        // pt", or "Item" for the zero-point full version.
        assertEquals("100 points", text(first, R.id.kb_age_check_textview));
        assertEquals("¥120", text(first, R.id.textView2));
        assertEquals("100 pt", text(first, R.id.textView3));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Full version", text(second, R.id.kb_age_check_textview));
        assertEquals("¥360", text(second, R.id.textView2));
        assertEquals("Item", text(second, R.id.textView3));
        // The icon is hidden for the item that carries no points.
        assertEquals(View.GONE, second.findViewById(R.id.iconImage).getVisibility());
        View last = list.getAdapter().getView(2, null, list);
        // The last row is a single TextView without the price view.
        assertNull(last.findViewById(R.id.textView2));
        assertEquals("Age check", ((TextView) last).getText().toString());
    }

    @Test
    public void itemsNotRequestedOverTheCapOrAlreadyEntitledAreHidden() {
        SyronorBilling billing = new SyronorBilling(getApplication(), 0, 10000);
        // At 9600 of 10000, point100 still fits (9700), but point500 would make 10100 and is
        // hidden.
        billing.setPoint(9600);
        SyronorBilling.addEntitledItem(getApplication(), "syronor.fullversion");
        SyronorBillingBaseActivity a = open("syronor.point100", "syronor.point500", "syronor.fullversion");
        // point100 plus the age check row.
        assertEquals(2, list(a).getAdapter().getCount());
        assertTrue(a.checkAvailableItem(a.getSkuItem("syronor.point100")));
        assertFalse(a.checkAvailableItem(a.getSkuItem("syronor.point500")));
        assertFalse(a.checkAvailableItem(a.getSkuItem("syronor.fullversion")));
        a = open("syronor.point500");
        // point100 fits under the cap, but it was not requested this time, so it is unavailable.
        assertFalse(a.checkAvailableItem(a.getSkuItem("syronor.point100")));
    }

    @Test
    public void billingErrorCodesShowTheirDialogsAndNotPayToasts() {
        SyronorBillingBaseActivity a = open(ALL);
        String[][] cases = {
            {"NOTACCESS", a.getString(R.string.kbt_error_not_access)},
            {"SUSPENSION", a.getString(R.string.kbt_error_suspension)},
            {"ERR2", a.getString(R.string.kbt_error_err)},
            {"BILLINGERROR_RESULT_ITEM_UNAVAILABLE", a.getString(R.string.kbt_error_item_unavailable)},
            {"BILLINGERROR_ITEM_NOT_OWNED", a.getString(R.string.kbt_error_item_not_owned)},
            {"X9", a.getString(R.string.kb_unknown_error_1) + "\nX9\n" + a.getString(R.string.kb_unknown_error_2)},
        };
        for (String[] c : cases) {
            a.handleBillingError(c[0]);
            assertEquals(c[0], c[1], message());
        }
        Dialog last = dialog();
        a.handleBillingError("BILLINGERROR_USER_CANCELED");
        a.handleBillingError("NOTPAY");
        // Neither code creates a dialog, so the latest one is unchanged. NOTPAY shows a toast
        // instead.
        assertSame(last, dialog());
        assertEquals(a.getString(R.string.kb_purchase_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionShowsTheErrorDialogWhoseOkReportsFailure() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Done before open, so the connection check made at start-up finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SyronorBillingBaseActivity a = open(ALL);
        assertEquals(a.getString(R.string.kbt_error_not_access), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("failed CONNECTION", result);
        // After reporting "failed CONNECTION", the OK button also finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void spinnerTimesOutAfterSixtySecondsWithAFailureDialog() {
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Advances the clock by 59 seconds: the spinner is still the latest dialog. One more
        // second brings the timeout dialog.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(dialog() instanceof ProgressDialog);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.kb_timeout), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("failed TO", result);
    }

    @Test
    public void ageCheckRowOpensTheAgeCheckPage() {
        SyronorBillingBaseActivity a = open(ALL);
        choose(a, list(a).getAdapter().getCount() - 1);
        // The age check dialog's content holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8080/asct/", shadowOf(web).getLastLoadedUrl());
    }
}
