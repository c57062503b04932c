/*
 * Hosts the Unity player and gives the game plain public methods for a point-based billing flow, a
 * news overlay, web pages, device and locale checks, a signing check, Google Analytics events and
 * immersive full screen. Billing state lives in static fields. syronor_kakin_init creates the
 * SyronorBilling instance and snapshots the balance. syronor_point_chk or syronor_point_buy then
 * mark a request as pending, and the billing callbacks or onResume move the mode to a finished
 * state. The game polls syronor_point_dialog until it returns -1 and reads the gained points from
 * user_syronor_point_add_get.
 */
package syronor.execreate.alphadiagenesis2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import jp.syronor.billing.SyronorBilling;
import jp.syronor.sendmail.SendMail;

public class BillingUnityActivity extends UnityPlayerActivity {


	/**
	 * Created in onResume when null and released in onDestroy; every overlay call checks it for
	 * null first.
	 */
	private syronorAdvPop adv;
	private String la;
	/**
	 * Set in onCreate only by the instance that becomes the live one; an instance finished at once
	 * in onCreate leaves it null. The page, package, network and analytics helpers all go through
	 * it.
	 */
	public BillingUnityActivity myact;
	/**
	 * Filled by jump_web_page2 and read by exe_page_dialog, which opens whatever web_url holds at
	 * call time.
	 */
	public String web_url;
	public String web_err_url;

	Handler handler = new Handler();
	private SyronorBilling mBilling	= null;
	/**
	 * Dialog modes kept in syronor_dialog_mode: Null is idle, PointChk and PointBuy are set when a
	 * request starts, Success and Failed by the billing callbacks, Resume by onBillingResume.
	 */
	private static final int	DlogModeNull 			= 0;
	private static final int	DlogModePointChk 		= 1;
	private static final int	DlogModePointBuy 		= 2;
	private static final int	DlogModeBillingSuccess 	= 3;
	private static final int	DlogModeBillingFailed 	= 4;
	private static final int	DlogModeBillingResume 	= 5;

	/**
	 * Static snapshot of the balance taken when a check or buy starts; user_syronor_point_add_get
	 * subtracts it from the current balance.
	 */
	public static int user_kakin_point_now;
	public static int user_kakin_point_add;
	public static int syronor_dialog_mode = 0;

	private boolean showingNews = false;
	private boolean showingAds = false;

	/**
	 * Last accepted overlay position, -1 until showNews receives non-negative coordinates;
	 * onResume redraws at these values.
	 */
	private int news_x;
	private int news_y;

	private static final String TAG = "BillingUnityActivity";
	/**
	 * Both flags are static, so they are shared by every instance of the activity.
	 */
	static int create_flg = 0;
	static int ana_create_flg = 0;

	static String sec_key00 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPd";
	static String sec_key01 = "WAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjho";
	static String src_key02 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";

	static String sec_key02_01 = "PTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslB";

	static String sec_key03 = "AFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
	static String sec_key03_01 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";

	static String sec_key04 = "OoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";

	static String sec_key00_ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAq";
	static String sec_key01_ = "G85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1Xne";
	static String sec_key02_ = "SsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq8";
	static String sec_key03_ = "11+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+";
	static String sec_key04_ = "ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5n";
	static String sec_key05_ = "j0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q";
	static String sec_key06_ = "3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";

	/**
	 * The 24 fragments from here to sec_key06_4 are joined by crack_chk, group _1 then _2, _3 and
	 * _4, each group in order 01 to 06, and the result is compared with the app's signing
	 * certificate string.
	 */
	static String sec_key01_1 = "308202bf30820228a00302010202044b4d2edf300d06092a864886f70d01";
	static String sec_key02_1 = "010505003081a2310b3009060355040613024a5031123010060355040813";
	static String sec_key03_1 = "094869726f7368696d613119301706035504071310486967617368696869";
	static String sec_key04_1 = "726f7368696d61311e301c060355040a13154b6f746f62756b6920536f6c";
	static String sec_key05_1 = "7574696f6e20436f2e311e301c060355040b13154d6f62696c6520427573";
	static String sec_key06_1 = "696e65737320446570742e312430220603550403131b4b6f746f62756b69";

	static String sec_key01_2 = "20536f6c7574696f6e20436f2e2c204c74642e3020170d31303031313330";
	static String sec_key02_2 = "32323433315a180f32303634313031363032323433315a3081a2310b3009";
	static String sec_key03_2 = "060355040613024a5031123010060355040813094869726f7368696d6131";
	static String sec_key04_2 = "19301706035504071310486967617368696869726f7368696d61311e301c";
	static String sec_key05_2 = "060355040a13154b6f746f62756b6920536f6c7574696f6e20436f2e311e";
	static String sec_key06_2 = "301c060355040b13154d6f62696c6520427573696e65737320446570742e";
	
	static String sec_key01_3 = "312430220603550403131b4b6f746f62756b6920536f6c7574696f6e2043";
	static String sec_key02_3 = "6f2e2c204c74642e30819f300d06092a864886f70d010101050003818d00";
	static String sec_key03_3 = "30818902818100a4def48d75e36d80c009a17f626eba999fcc70291c5d42";
	static String sec_key04_3 = "454aa4a19fb3c1194555c646702b4911e0f38a8348c2c9517a3ce8353648";
	static String sec_key05_3 = "06140c75ca19083e2407b174f2cb789d3413bbe903ab58d4fd9ce694d1b8";
	static String sec_key06_3 = "5882ac468b59cc0bf5bd6e33f1abe969ddc63947780df2e45b39108151ab";

	static String sec_key01_4 = "130f584363327d1aa20580422c88870203010001300d06092a864886f70d";
	static String sec_key02_4 = "0101050500038181001f4dfc65b7cdf24f1964a8539e5e81a81c2503205c";
	static String sec_key03_4 = "257b68a430f2b46d41e8a0f31dcac31cce6535a992a7b3e731298e87e467";
	static String sec_key04_4 = "50cd04413a986a0b0db54c7829fc00b6dbfe85eaf14730a288d81d400fc3";
	static String sec_key05_4 = "133bb2451ba70cb40ce7e8106580e3dd106840b48d2516be055d6aec9244";
	static String sec_key06_4 = "16afaf6eadf057e47d55d37c15428b799e";


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create_flg is static, so a second instance started while one is alive finishes at once.
		// Only the instance that set the flag clears it in onDestroy.
		if( create_flg != 0 ) {
			finish();
		} else {			

			
			full_screen_chg();

			myact = this;

			create_flg = 1;

			// la is "ja" only for the exact ja_JP locale; a plain "ja" locale gets "en" here,
			// though isEnglishMode treats it as Japanese.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				la = "ja";
			} else {
				la = "en";
			}

			news_y = -1;
			news_x = -1;

		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
	    EasyTracker_start();
	}

	@Override
	public void onResume() {
		super.onResume();
		full_screen_chg();
		
		// The overlay view must exist before the showingNews check so that a redraw after resume
		// has something to draw on.
		if (adv == null) {
			adv = new syronorAdvPop(this, la);
		}
		if (showingNews) {
			showNews(news_x, news_y);
		}
		// Billing
		onBillingResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only hides the view: showingNews stays set, so onResume shows the overlay again at
		// news_x, news_y.
		hide();
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker_stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checking myact keeps a finished duplicate instance from clearing the flag while the live
		// instance still runs.
		if (myact == this) create_flg = 0;
		if (adv != null) {
			adv.freeAdvView();
			adv = null;
		}
	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Re-applies full screen on each touch down, in case the system bars were shown.
		case MotionEvent.ACTION_DOWN:
			full_screen_chg();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(event);
	}


	/**
	 * A check or buy that was still pending when the activity came back is turned into the resume
	 * state, so the next poll of syronor_point_dialog ends the wait.
	 */
	public void onBillingResume() {
		///////// Billing
		if( syronor_dialog_mode == DlogModePointBuy ||
			syronor_dialog_mode == DlogModePointChk )	{

			Log.e(TAG,"onBillingResume");
			syronor_dialog_mode = DlogModeBillingResume;
		}
	}

	public void syronor_billing_create() {
		if (mBilling == null) {
			mBilling = new SyronorBilling(this, 0, 5000);
			// The callbacks only set the static syronor_dialog_mode. Their results are seen through
			// syronor_point_dialog, never returned directly.
			SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
				@Override
				public void onBillingSuccess(String itemCode) {
					Log.e(TAG,"onBillingSuccess");
					syronor_dialog_mode = DlogModeBillingSuccess;
				}

				@Override
				public void onBillingFailed(String errorCode) {
					Log.e(TAG,"onBillingFailed");
					syronor_dialog_mode = DlogModeBillingFailed;
				}
			});
		}
	}

	public void syronor_billing_req() {
		if (mBilling != null) {
			// All item codes in the kb_item_code resource array are sent in a single request.
			String [] BillingItemID = getResources().getStringArray(R.array.kb_item_code);

			for( String sc: BillingItemID ) {
				Log.e(TAG,"BillingItemID = " + sc);
			}

			mBilling.requestBilling(BillingItemID);
		}
	}

	public void syronor_restore_req() {
		if (mBilling != null) {
			Log.e(TAG,"syronor_restore_req");
			mBilling.requestRestore();
		}
	}

	public void syronor_point_use(int point) {
		if (mBilling != null) {
			Log.e(TAG,"usePoint(" + point + ");");
			mBilling.usePoint(point);
		}
	}

	public void syronor_point_add(int point) {
		if (mBilling != null) {
			Log.e(TAG,"appendPoint(" + point + ");");
			mBilling.appendPoint(point);
		}
	}

	/**
	 * Gives 0 until syronor_billing_create has run.
	 */
	public int syronor_point_get() {
		int point = 0;
		if (mBilling != null) {
			point = mBilling.getPoint();
		}

		return point;
	}

	public void syronor_point_max_set(int point) {
		if (mBilling != null) {
			Log.e(TAG,"setMaxPoint(" + point + ");");
			mBilling.setMaxPoint(point);
		}
	}

	public int syronor_kakin_init() {
		Log.e(TAG,"syronor_kakin_init");

		// Order matters: the mode is reset, billing is created so syronor_point_get can read a
		// balance, that balance is returned, and only then is the stored point count set to 0.
		syronor_dialog_mode = DlogModeNull;
		syronor_billing_create();
		user_kakin_point_now = syronor_point_get();
		if (mBilling != null) {
			mBilling.setPoint(0);
		}
		user_kakin_point_add = 0;

		return user_kakin_point_now;
	}

	/**
	 * Returns -1 only when idle and 0 otherwise. A finished mode (Success, Failed or Resume) gives
	 * 0 once and is reset to Null, so the next poll gives -1. While PointChk or PointBuy is
	 * pending every poll gives 0.
	 */
	public int syronor_point_dialog() {
		int ret = 0;

		switch(syronor_dialog_mode) {
		case DlogModeNull:
			ret = -1;
			break;
		case DlogModeBillingSuccess:
		case DlogModeBillingFailed:
		case DlogModeBillingResume:
			syronor_dialog_mode = DlogModeNull;
			break;
		}

		return ret;
	}

	public void syronor_point_chk() {
		Log.e(TAG,"syronor_point_chk");
		user_kakin_point_now = syronor_point_get();
		user_kakin_point_add = 0;
		syronor_dialog_mode = DlogModePointChk;
		syronor_restore_req();
	}

	public void syronor_point_buy() {
		Log.e(TAG,"syronor_point_buy");
		user_kakin_point_now = syronor_point_get();
		user_kakin_point_add = 0;
		syronor_dialog_mode = DlogModePointBuy;
		syronor_billing_req();
	}

	public int user_syronor_point_add_get() {
		Log.e(TAG,"user_syronor_point_add_get");
		// Example: a snapshot of 50 and a balance of 150 after purchase give 100. Before
		// syronor_kakin_init, syronor_point_get gives 0, so the result is minus the snapshot.
		user_kakin_point_add = syronor_point_get() - user_kakin_point_now;
		return user_kakin_point_add;
	}

	public void user_syronor_point_update(int g_point) {

		Log.e(TAG,"user_syronor_point_update(" + g_point + ");");

		// Moves the stored balance to g_point by the difference: with 100 stored, g_point 120
		// appends 20, g_point 80 uses 20, and g_point 100 changes nothing.
		int j_point = g_point - syronor_point_get();

		if( j_point > 0 ) {
			syronor_point_add(j_point);
		} else if( j_point < 0 ) {
			syronor_point_use(j_point * -1);
		}
		
		user_kakin_point_now = syronor_point_get();
	}

	public void sendMail(final String appId) {
	    SendMail.otoiawase(this, appId, "");
	}
	public void showNews(int x, int y) {
		// A negative coordinate ignores the call. Coordinates are stored even when adv is null,
		// but showingNews is set only when a view exists. The view call runs on the UI thread
		// because the game may call this from another thread.
		if (x >= 0 && y >= 0) {
			news_x = x;
			news_y = y;
			if (adv != null) {
				showingNews = true;
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adv.adv_view(x, y);
					}
				});
			}
		}
	}

	public void hideEverything() {
		showingNews = false;
		showingAds = false;
		hide();
	}

	/**
	 * Posted to the UI thread for the same reason as in showNews; the flags are left as they are.
	 */
	private void hide() {
		if (adv != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adv.adv_view_off();
				}
			});
		}
	}

	/**
	 * Tries j_url first. If that launch fails and err_url is not empty, it tries err_url once. The
	 * return value is 0 whether or not either launch succeeded.
	 */
	public int jump_web_page2(String j_url, String err_url) {

	    web_url = j_url;
	    web_err_url = err_url;

		if( exe_page_dialog() < 0 ) {
			if(!web_err_url.equals("")) {
			    web_url = web_err_url;
				exe_page_dialog();
			}
		}

		return 0;
	}

	/**
	 * Returns -1 when startActivity throws, for example when no installed app can handle the
	 * parsed URI.
	 */
	public int exe_page_dialog() {
		int ret = 0;

			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
				myact.startActivity(i);
			} catch (Exception e) {
				ret = -1;
			}

		return ret;
	}

	/**
	 * Returns 1 when the first signer's toCharsString differs from the joined sec_key fragments,
	 * including when no signature is found or the package lookup fails. Returns 0 only on an exact
	 * match.
	 */
	public int crack_chk() {
		int result = 0;
	    PackageManager pm = myact.getPackageManager();
	    String keStr = "";
	    
	    String sgk = (sec_key01_1 + sec_key02_1 + sec_key03_1 + sec_key04_1 + sec_key05_1 + sec_key06_1 );
	    sgk += (sec_key01_2 + sec_key02_2 + sec_key03_2 + sec_key04_2 + sec_key05_2 + sec_key06_2 );
	    sgk += (sec_key01_3 + sec_key02_3 + sec_key03_3 + sec_key04_3 + sec_key05_3 + sec_key06_3 );
	    sgk += (sec_key01_4 + sec_key02_4 + sec_key03_4 + sec_key04_4 + sec_key05_4 + sec_key06_4 );
	    
	    String pk = "";
	    pk = sec_key00 + sec_key01 + sec_key02_01 + sec_key03_01 + sec_key04;

	    try
	    {
	        PackageInfo packageInfo = pm.getPackageInfo(myact.getPackageName(), PackageManager.GET_SIGNATURES);
	        Signature[] signatures = packageInfo.signatures;
	        if( signatures.length > 0 )
	        {
	            keStr = signatures[0].toCharsString();
	        }
	    }
	    catch (PackageManager.NameNotFoundException nnfe) {
	    	keStr = "";
	    }

	    if( !keStr.equals(sgk) ) {
	    	result = 1;
	    }

		return result;
	}

	public String model_name_get() {
		return Build.MODEL;
	}

	public int xplay_chk() {
		int ret = 0;
		String str = model_name_get();
		int len = 4;

		// Shorter model names are compared whole: "R800i" gives "R800" and returns 1, "SO-01D"
		// matches exactly and returns 1, and "AB" is compared as "AB" and returns 0.
		if( str.length() < 4 ) {
			len = str.length();
		}

		if(str.substring(0,len).equals("R800") || str.equals("SO-01D") ) {
			ret = 1;
		}

		return ret;
	}

	public int xplay_key_chk() {
		int ret = 0;

		// Returns 1 when the configuration reports navigation keys as not hidden.
		if( getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO )  {
			ret = 1;
		}

		return ret;
	}

	public boolean isEnglishMode() {

        boolean mode = true;

        // Both ja_JP and plain ja count as Japanese here and give false; every other locale gives
        // true.
        if(Locale.getDefault().equals(Locale.JAPAN) ||
           Locale.getDefault().equals(Locale.JAPANESE) ) {

            mode = false;
        }

        return mode;
	}

	public String ver_str_get() {
	    PackageManager pm = myact.getPackageManager();
	    // Falls back to "0.0.0" when the package info cannot be read.
	    String ver_str = "0.0.0";

	    try {
	    	PackageInfo pi = pm.getPackageInfo(myact.getPackageName(), PackageManager.GET_META_DATA);
	    	ver_str = pi.versionName;
	    } catch (Exception e) {
	    	ver_str = "0.0.0";
	    }

		return ver_str;
	}

	public boolean netWorkCheck() {
		ConnectivityManager cm = (ConnectivityManager)myact.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, and otherwise whether that network is
		// connected.
		return (ni == null) ? false:ni.isConnected();
	}

	/**
	 * Tracking starts or stops only after analytics_create has set ana_create_flg, so the calls in
	 * onStart and onStop do nothing before then.
	 */
	void EasyTracker_start(){
		if( ana_create_flg != 0 ) {
			EasyTracker.getInstance(myact).activityStart(myact);
		}
	}

	void EasyTracker_stop(){
		if( ana_create_flg != 0 ) {
			EasyTracker.getInstance(myact).activityStop(myact);
		}
	}

	public void analytics_create() {
		if( ana_create_flg == 0 ) {
			// The flag is set before EasyTracker_start because that method checks it; the reverse
			// order would skip the start for the current activity.
			ana_create_flg = 1;
			EasyTracker_start();
		}

	}

	public void analytics_destroy() {
		if( ana_create_flg != 0 ) {
			// Stops tracking before clearing the flag, since EasyTracker_stop does nothing once
			// the flag is 0.
			EasyTracker_stop();
			ana_create_flg = 0;
		}
	}

	public void analytics_send(String category, String action, String label, long value) {

		// Events are dropped silently while analytics is not created.
		if( ana_create_flg != 0 ) {
			Tracker myExistingTracker = EasyTracker.getInstance(myact);
			myExistingTracker.send(MapBuilder
					.createEvent(category,	// Event category (required)
							action,	// Event action (required)
							label,	// Event label
							value)	// Event value
							.build());

		}

	}

	public void full_screen_chg() {

		// Runs only on KitKat and later, where the immersive sticky flag exists; older versions
		// keep their default system UI.
		if( 	Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


			final View decor = getWindow().getDecorView();
			// Immersive sticky full screen
			decor.setSystemUiVisibility( 
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			);		

			// Each call sets a new listener in place of the previous one. It re-applies the same
			// flags whenever the FULLSCREEN bit is cleared, for example when the user pulls the
			// status bar down.
			decor.setOnSystemUiVisibilityChangeListener(
			new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
			// Re-apply full screen once the status bar becomes visible again
			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				decor.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
				}
			}
			});
		}

	}

}
