/*
 * Runs one suite against both games' BillingUnityActivity classes, with the class as the test
 * parameter. Game methods are reached only by reflection through call, as a Unity script calls
 * them by name. Before each test the static flags are zeroed and a fresh activity is set up.
 * Billing launches are captured as intents and run through SyronorBillingBaseActivity with
 * PaidPlay, and their outcomes are read back through the game's poll methods.
 */
package syronor.execreate;

import static jp.syronor.billing.BillingHost.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.syronor.billing.SyronorBilling;
import jp.syronor.billing.SyronorBillingBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Both games, driven by name through their public methods as a Unity script drives them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BillingUnityActivityTest {

    /**
     * "{0}" labels each run with the game class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> games() {
        return Arrays.asList(new Object[][] {
            {syronor.execreate.alphadiagenesis2.BillingUnityActivity.class},
            {syronor.execreate.asdivinedios.BillingUnityActivity.class},
        });
    }

    private final Class<? extends Activity> game;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public BillingUnityActivityTest(Class<? extends Activity> game) {
        this.game = game;
    }

    @Before
    public void start() throws Exception {
        for (String flag : new String[] {"create_flg", "ana_create_flg", "syronor_dialog_mode"}) {
            // These are static int fields, so their values outlive an activity instance. Zeroing
            // them gives every test the same start state. A game lacking one of them fails here
            // with NoSuchFieldException.
            Field f = game.getDeclaredField(flag);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
        controller = Robolectric.buildActivity(game).setup();
        activity = controller.get();
    }

    private Object call(String name, Object... args) throws Exception {
        // Matches on name and argument count only, taking the first public method found. Boxed
        // arguments such as 120 or 5L are unboxed by invoke.
        for (Method m : game.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object r = m.invoke(activity, args);
                // Idles after each call, so dialogs, intents and callbacks it posted are in place
                // before the next assertion.
                idle();
                return r;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private SyronorBillingBaseActivity billing(Intent it) {
        // Builds the billing activity from an intent the game started. Register the service before
        // calling this, since binding happens during setup.
        SyronorBillingBaseActivity a = Robolectric.buildActivity(SyronorBillingBaseActivity.class, it).setup().get();
        idle();
        return a;
    }

    @Test
    public void startsOnceFullScreenAndResumeEndsAPendingBuy() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The fullscreen flag is set at start. After it is cleared, a touch sets it again.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.setSystemUiVisibility(0);
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // A second instance created while the first is alive finishes itself, whether or not it is
        // then destroyed.
        assertTrue(Robolectric.buildActivity(game).create().destroy().get().isFinishing());
        assertTrue(Robolectric.buildActivity(game).create().get().isFinishing());

        call("syronor_kakin_init");
        call("syronor_point_buy");
        // The poll answers 0 before and after a pause-resume cycle, then -1 on the next call. That
        // is the same sequence a completed purchase gives below.
        assertEquals(0, call("syronor_point_dialog"));
        controller.pause().resume();
        assertEquals(0, call("syronor_point_dialog"));
        assertEquals(-1, call("syronor_point_dialog"));
    }

    @Test
    public void pointsAreKeptForEveryActivityAndInitTakesTheBalance() throws Exception {
        assertEquals(0, call("syronor_kakin_init"));
        call("user_syronor_point_update", 120);
        assertEquals(120, call("syronor_point_get"));
        call("user_syronor_point_update", 30);
        // The value written through the game is read by a new SyronorBilling, so the balance is
        // stored outside the activity.
        assertEquals(30, new SyronorBilling(getApplication()).getPoint());
        new SyronorBilling(getApplication()).appendPoint(100);
        assertEquals(100, call("user_syronor_point_add_get"));
        call("syronor_point_max_set", 450);
        assertEquals(450, new SyronorBilling(getApplication()).getMaxPoint());
        // Init returns the balance: 30 set plus 100 appended is 130. The game-side point count
        // then reads 0.
        assertEquals(130, call("syronor_kakin_init"));
        assertEquals(0, call("syronor_point_get"));
    }

    @Test
    public void buyListsTheItemsAndAPaidPurchaseEndsThePollWithItsPoints() throws Exception {
        call("syronor_kakin_init");
        call("syronor_point_buy");
        Intent it = shadowOf(activity).getNextStartedActivity();
        // The buy request carries all three item ids.
        assertEquals(Arrays.asList("syronor.point100", "syronor.point500", "syronor.fullversion"),
                Arrays.asList(it.getStringArrayExtra("ITEM_ID")));
        PaidPlay play = new PaidPlay();
        registerPlay(play);
        SyronorBillingBaseActivity a = billing(it);
        choose(a, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        paid(a, "syronor.point100");
        // The paid purchase's token was consumed.
        assertEquals("token-syronor.point100", play.consumed);
        assertEquals(0, call("syronor_point_dialog"));
        assertEquals(-1, call("syronor_point_dialog"));
        assertEquals(100, call("user_syronor_point_add_get"));
    }

    @Test
    public void checkRestoresOwnedItemsAndEndsThePoll() throws Exception {
        call("syronor_kakin_init");
        call("syronor_point_chk");
        Intent it = shadowOf(activity).getNextStartedActivity();
        // No ITEM_ID extra means a restore.
        assertNull(it.getStringArrayExtra("ITEM_ID"));
        PaidPlay play = new PaidPlay();
        play.owned.add("syronor.point100");
        play.owned.add("syronor.fullversion");
        registerPlay(play);
        billing(it);
        // Of the two owned items, only the zero-point full version becomes entitled.
        assertEquals("[syronor.fullversion]", SyronorBilling.getEntitledItem(getApplication()).toString());
        assertEquals(0, call("syronor_point_dialog"));
        assertEquals(-1, call("syronor_point_dialog"));
    }

    @Test
    public void newsShowsAtItsPlaceAndOnlyResumeAfterPauseShowsItAgain() throws Exception {
        // Shows the news view at x 10, y 20. The loop below finds it among the content children.
        call("showNews", 10, 20);
        WebView news = null;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) news = (WebView) content.getChildAt(i);
        }
        // The default locale here is not Japan, so the English page loads.
        assertEquals("http://localhost:8080/news/en.html", shadowOf(news).getLastLoadedUrl());
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(10f, news.getX(), 0);
        assertEquals(20f, news.getY(), 0);
        controller.pause();
        // Pausing hides the news and resuming shows it again. After hideEverything, a resume
        // leaves it hidden.
        assertEquals(View.GONE, news.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, news.getVisibility());
        call("hideEverything");
        controller.pause().resume();
        assertEquals(View.GONE, news.getVisibility());
        controller.pause().stop().destroy();
        // Destroying the activity removes the news view from its parent.
        assertNull(news.getParent());
    }

    @Test
    public void newsLanguageIsJaOnlyForJapan() throws Exception {
        controller.pause().stop().destroy();
        // Set before a new activity is built, because the news language is chosen then. The
        // finally block restores the US default so later tests are unaffected.
        Locale.setDefault(Locale.JAPAN);
        try {
            controller = Robolectric.buildActivity(game).setup();
            activity = controller.get();
            call("showNews", 0, 0);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            WebView news = (WebView) content.getChildAt(content.getChildCount() - 1);
            assertEquals("http://localhost:8080/news/ja.html", shadowOf(news).getLastLoadedUrl());
            assertEquals(false, call("isEnglishMode"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void sendMailWritesToSupportWithTheAppId() throws Exception {
        call("sendMail", "app01");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@localhost", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("app01"));
    }

    @Test
    public void analyticsTracksTheActivityAndSendsEventsOnlyWhileCreated() throws Exception {
        call("analytics_create");
        // Sent while analytics is created, so the log holds it. The event after analytics_destroy
        // does not appear.
        call("analytics_send", "stage", "clear", "boss", 5L);
        controller.pause().stop();
        call("analytics_destroy");
        call("analytics_send", "stage", "clear", "again", 6L);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            log.append(item.msg).append('\n');
        }
        // The log must begin with activityStart for the game class, then a send, and end with
        // activityStop.
        assertTrue(log.toString(), log.toString().startsWith("activityStart " + game.getName() + "\nsend {"));
        assertTrue(log.toString(), log.toString().contains("label=boss"));
        assertTrue(log.toString(), log.toString().endsWith("activityStop " + game.getName() + "\n"));
    }

    @Test
    public void webPageFallsBackToTheErrorUrlWhenTheFirstCannotOpen() throws Exception {
        // With activity checking on, startActivity throws when nothing resolves. No activity
        // handles the market URI, so the second URL is opened by the registered http browser and
        // jump_web_page2 answers 0.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, http);
        assertEquals(0, call("jump_web_page2", "market://details?id=x", "http://localhost/error"));
        assertEquals("http://localhost/error", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceAndAppChecksAnswer() throws Exception {
        // With this signature set on the app's package info, crack_chk answers 1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        assertEquals(1, call("crack_chk"));
        ShadowBuild.setModel("R800at");
        assertEquals("R800at", call("model_name_get"));
        // xplay_chk answers 1 for the model "R800at" and 0 for "Pixel".
        assertEquals(1, call("xplay_chk"));
        ShadowBuild.setModel("Pixel");
        assertEquals(0, call("xplay_chk"));
        // The navexposed qualifier makes xplay_key_chk answer 1.
        RuntimeEnvironment.setQualifiers("navexposed");
        assertEquals(1, call("xplay_key_chk"));
        assertEquals(true, call("isEnglishMode"));
        assertEquals("1.0.0", call("ver_str_get"));
        assertEquals(true, call("netWorkCheck"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // netWorkCheck turns false once the active network is null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, call("netWorkCheck"));
    }
}
