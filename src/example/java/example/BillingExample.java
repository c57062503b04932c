/*
 * Runs the game activity under Robolectric and calls its public methods the way a script would,
 * printing each result and what the screen shows. Before the activity is created, the package gets
 * a signature, and binding to Play's billing component returns an UnpaidBillingService binder. The
 * restore and the purchase follow the same order: the game call starts an intent, the game is
 * paused, that intent is built into a real SyronorBillingBaseActivity, the main looper is idled so
 * posted work runs, and the game is resumed afterwards.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import jp.syronor.billing.R;
import jp.syronor.billing.SyronorBillingBaseActivity;
import syronor.execreate.alphadiagenesis2.BillingUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric) launches the game activity and this does a Unity script's part,
 * calling the activity's public methods and printing what they return and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work such as dialogs, toasts and
        // view changes has happened before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String what, Object value) {
        System.out.println(what + " -> " + value);
    }

    /** The texts of a view and its children. */
    private static String texts(View v) {
        // Recursion ends at a TextView, whose own text is returned; any other view that is not a
        // group gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View runs zero iterations
        // instead of failing the cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // The separator goes in only between two non-empty pieces: children with texts "A", ""
            // and "B" give "A | B".
            b.append(b.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
        }
        return b.toString();
    }

    private static String screen() {
        idle();
        // Only the latest dialog counts, and only while it is showing, so a dismissed one reads as
        // "no dialog"; the cast expects an AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? "dialog \"" + shadowOf((AlertDialog) d).getMessage() + "\"" : "no dialog";
    }

    @Test
    public void run() {
        // The host: an installed app has a signature, and Play's billing service is the unpaid stand-in.
        ActivityController<BillingUnityActivity> controller = Robolectric.buildActivity(BillingUnityActivity.class);
        // Gives the installed package one signature before setup, so a signature read made while
        // the activity starts finds one.
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo(controller.get().getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        // Makes a bindService to this component receive the binder of an UnpaidBillingService, so
        // the Play billing connection has a service without Play installed.
        shadowOf(controller.get().getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", UnpaidBillingService.class.getName()),
                new UnpaidBillingService().onBind(null));
        // setup() drives create, start, resume and visible, so the game is fully on screen before
        // the first call.
        BillingUnityActivity game = controller.setup().get();

        print("syronor_kakin_init()", game.syronor_kakin_init());
        game.user_syronor_point_update(120);
        print("user_syronor_point_update(120); syronor_point_get()", game.syronor_point_get());
        print("ver_str_get()", game.ver_str_get());
        print("crack_chk()", game.crack_chk());
        game.analytics_create();
        game.analytics_send("stage", "clear", "stage1", 1);
        print("analytics_create(); analytics_send(...)", "sent");
        game.showNews(10, 20);
        idle();
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        // The news WebView is taken as the last child of the content frame, which holds only while
        // nothing is added after it.
        WebView news = (WebView) content.getChildAt(content.getChildCount() - 1);
        print("showNews(10, 20)", "news " + shadowOf(news).getLastLoadedUrl() + " at (" + news.getX() + ", " + news.getY()
                + ") visible " + (news.getVisibility() == View.VISIBLE));
        game.jump_web_page2("http://localhost:8080/", "http://localhost:8080/error.html");
        // Opening a page starts an activity, so the URI is read from the next started intent.
        print("jump_web_page2(...)", "opens " + shadowOf(game).getNextStartedActivity().getDataString());

        // A restore: the stand-in owns nothing.
        game.syronor_point_chk();
        // The game is paused while the billing activity runs, as it would be when covered on a
        // device.
        controller.pause();
        // Robolectric records started intents but does not launch them, so the intent the game
        // started is built into the billing activity here.
        Robolectric.buildActivity(SyronorBillingBaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        print("syronor_point_chk()", "toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        controller.resume();
        // Two reads in a row show what a repeated call returns after the restore.
        print("syronor_point_dialog()", game.syronor_point_dialog());
        print("syronor_point_dialog()", game.syronor_point_dialog());

        // A purchase: the billing list, Yes on the first item, the stand-in's unpaid answer.
        game.syronor_point_buy();
        controller.pause();
        // The game's purchase intent is built into the billing activity and kept, so it can be
        // shut down by hand later.
        ActivityController<SyronorBillingBaseActivity> billing = Robolectric.buildActivity(
                SyronorBillingBaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        ListView list = (ListView) billing.get().findViewById(R.id.kb_listview1);
        // Each row is inflated fresh with getView(i, null, list) and flattened by texts(), showing
        // what every row would display.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            print("syronor_point_buy() list row " + i, texts(list.getAdapter().getView(i, null, list)));
        }
        // performItemClick fires the list's item listener as a tap on row 0 would; screen() then
        // reads the dialog it opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        print("tap row 0", screen());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing() false means the billing activity stayed on its list after the unpaid
        // answer.
        print("Yes", screen() + ", still on the list " + !billing.get().isFinishing());
        print("syronor_point_dialog()", game.syronor_point_dialog());
        billing.get().finish();
        // The billing activity is taken through pause, stop and destroy before the game resumes,
        // the order a device uses when going back.
        billing.pause().stop().destroy();
        controller.resume();
        print("billing closed; syronor_point_dialog()", game.syronor_point_dialog());
        print("syronor_point_dialog()", game.syronor_point_dialog());
        print("user_syronor_point_add_get()", game.user_syronor_point_add_get());
    }
}
