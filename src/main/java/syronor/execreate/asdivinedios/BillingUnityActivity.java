/*
 * Connects a Unity game to a point-based billing module, an ad or news popup, browser launching,
 * device and signature checks, and analytics. Billing is asynchronous. syronor_point_buy or
 * syronor_point_chk saves the current balance and marks a request as pending in the static
 * syronor_dialog_mode. The billing callbacks or onResume replace that mark with a result. The game
 * polls syronor_point_dialog until it returns -1, then reads the points gained through
 * user_syronor_point_add_get. Every billing wrapper does nothing until syronor_kakin_init or
 * syronor_billing_create has built mBilling, and static flags keep one live instance and switch
 * analytics on or off.
 */
package syronor.execreate.asdivinedios;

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

	private static final String TAG = "BillingUnityActivity";
	
	/**
	 * States for syronor_dialog_mode. PointChk and PointBuy mean a request is in flight. Success,
	 * Failed and Resume are results waiting to be read once by syronor_point_dialog.
	 */
	private static final int DlogModeNull            = 0;
	private static final int DlogModePointChk        = 1;
	private static final int DlogModePointBuy        = 2;
	private static final int DlogModeBillingSuccess  = 3;
	private static final int DlogModeBillingFailed   = 4;
	private static final int DlogModeBillingResume   = 5;
	
	/**
	 * Static, so billing callbacks, onResume and game calls all read and write the same value.
	 */
	public static int syronor_dialog_mode = DlogModeNull ;
	/**
	 * user_kakin_point_now is the balance saved before a request, and user_kakin_point_add is the
	 * later difference. For example, a balance of 100 before a purchase and 150 after gives 50.
	 */
	public static int user_kakin_point_now ;
	public static int user_kakin_point_add ;

	Handler handler = new Handler() ;
 
	/** 課金モジュール */
	private SyronorBilling mBilling = null;
	
	/**
	 * Set only by the instance that onCreate keeps. onDestroy compares it with this, so a finished
	 * duplicate never clears create_flg.
	 */
	public BillingUnityActivity myact;
	public String web_url;
	public String web_err_url;
	/**
	 * create_flg is 1 while the kept instance lives. ana_create_flg is 1 while analytics is
	 * enabled and gates every tracker call.
	 */
	static int create_flg = 0;
	static int ana_create_flg = 0;

	/**
	 * Either "ja" or "en", and handed to syronorAdvPop when the popup is built in onResume.
	 */
	private String la ;

	/**
	 * crack_chk joins sec_key00, sec_key01, sec_key02_01, sec_key03_01 and sec_key04, in that
	 * order, into the value it compares when the package reports no signature.
	 */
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
	 * crack_chk joins these 24 pieces into the expected signature string: group _1 through _4, and
	 * parts 01 to 06 within each group.
	 */
	static String sec_key01_1="308202bf30820228a00302010202044b4d2edf300d06092a864886f70d01";
	static String sec_key02_1="010505003081a2310b3009060355040613024a5031123010060355040813";
	static String sec_key03_1="094869726f7368696d613119301706035504071310486967617368696869";
	static String sec_key04_1="726f7368696d61311e301c060355040a13154b6f746f62756b6920536f6c";
	static String sec_key05_1="7574696f6e20436f2e311e301c060355040b13154d6f62696c6520427573";
	static String sec_key06_1="696e65737320446570742e312430220603550403131b4b6f746f62756b69";
	static String sec_key01_2="20536f6c7574696f6e20436f2e2c204c74642e3020170d31303031313330";
	static String sec_key02_2="32323433315a180f32303634313031363032323433315a3081a2310b3009";
	static String sec_key03_2="060355040613024a5031123010060355040813094869726f7368696d6131";
	static String sec_key04_2="19301706035504071310486967617368696869726f7368696d61311e301c";
	static String sec_key05_2="060355040a13154b6f746f62756b6920536f6c7574696f6e20436f2e311e";
	static String sec_key06_2="301c060355040b13154d6f62696c6520427573696e65737320446570742e";
	static String sec_key01_3="312430220603550403131b4b6f746f62756b6920536f6c7574696f6e2043";
	static String sec_key02_3="6f2e2c204c74642e30819f300d06092a864886f70d010101050003818d00";
	static String sec_key03_3="30818902818100a4def48d75e36d80c009a17f626eba999fcc70291c5d42";
	static String sec_key04_3="454aa4a19fb3c1194555c646702b4911e0f38a8348c2c9517a3ce8353648";
	static String sec_key05_3="06140c75ca19083e2407b174f2cb789d3413bbe903ab58d4fd9ce694d1b8";
	static String sec_key06_3="5882ac468b59cc0bf5bd6e33f1abe969ddc63947780df2e45b39108151ab";
	static String sec_key01_4="130f584363327d1aa20580422c88870203010001300d06092a864886f70d";
	static String sec_key02_4="0101050500038181001f4dfc65b7cdf24f1964a8539e5e81a81c2503205c";
	static String sec_key03_4="257b68a430f2b46d41e8a0f31dcac31cce6535a992a7b3e731298e87e467";
	static String sec_key04_4="50cd04413a986a0b0db54c7829fc00b6dbfe85eaf14730a288d81d400fc3";
	static String sec_key05_4="133bb2451ba70cb40ce7e8106580e3dd106840b48d2516be055d6aec9244";
	static String sec_key06_4="16afaf6eadf057e47d55d37c15428b799e";

	/**
	 * showingNews survives onPause so that onResume can show the popup again. Only hideEverything
	 * clears it.
	 */
	private boolean showingNews = false;
	private boolean showingAds = false;
	private syronorAdvPop adv;
	/**
	 * The last position passed to showNews, kept for redisplay. It stays -1 until a valid position
	 * arrives.
	 */
	private int news_x;
	private int news_y;
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second instance finishes right away, after super.onCreate has already run.
		// Only the instance that set the flag clears it in onDestroy.
		if(create_flg != 0) {
			finish();
		}
		else {
			full_screen_chg();
			this.myact = this;
			create_flg = 1;
 
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				la = "ja";
			}else{
				la = "en";
			}
	  		news_y = -1;
	  		news_x = -1;
		}
	}
	
	//StartとStopでGoogle Analyticsを有効にする
	@Override
	public void onStart() {
	    super.onStart();
		EasyTracker_start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The popup is built before showNews runs, so the redisplay finds adv non-null.
		// onBillingResume runs last and ends any wait that is still pending.
		full_screen_chg();
		if(adv == null)adv = new syronorAdvPop(this,la);
		if( showingNews ){
   			showNews(news_x,news_y);
    	}
		onBillingResume() ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the popup without clearing showingNews, unlike hideEverything.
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
		if (myact == this) create_flg = 0;
		if (adv != null) {
			adv.freeAdvView();
			adv = null;
		}
	}

  	@Override
  	public boolean onTouchEvent(MotionEvent event) {
  		switch(event.getAction()){
  		 // Each touch-down applies immersive mode again, in case the system bars came back.
  		 case MotionEvent.ACTION_DOWN :
  			full_screen_chg();
  			break ;
  		default :
  			break;
  		}
  		return super.onTouchEvent(event);
  	}

 	//----------------------------------------
	// OTHER FUNC-
 	//----------------------------------------
 	public void onBillingResume(){
		// If the user comes back while a request is still pending, the wait ends so
		// syronor_point_dialog stops reporting busy.
		if((syronor_dialog_mode == DlogModePointBuy)||(syronor_dialog_mode == DlogModePointChk)){
			Log.e(TAG, "onBillingResume");		
			syronor_dialog_mode = DlogModeBillingResume;
		}
 	}
 
 	//----------------------------------------
	// Syronor Pay -
	//----------------------------------------
	public void syronor_billing_create() {
		if (mBilling == null) {
			// SyronorBillingの初期化
			mBilling = new SyronorBilling(this, 0, 5000);
 
			// コールバックを設定
			SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
				public void onBillingSuccess(String itemCode) {
					Log.e(TAG, "onBillingSuccess");
					syronor_dialog_mode = DlogModeBillingSuccess;
				}
				public void onBillingFailed(String errorCode) {
					Log.e(TAG, "onBillingFailed");
					syronor_dialog_mode = DlogModeBillingFailed;
				}
			});
		}
	}

	
	public void syronor_billing_req(){
		if (mBilling != null) {
		    //アイテムID
		    String[] BillingItemID = getResources().getStringArray(R.array.kb_item_code);
			for (String s : BillingItemID) {  
	            Log.e(TAG, "BillingItemID = " + s);
	        }
		    // リクエスト発行
		    mBilling.requestBilling(BillingItemID);
		}
	}
	public void syronor_restore_req(){
		if (mBilling != null) {
			Log.e(TAG, "syronor_restore_req");
			mBilling.requestRestore();
		}		
	}

	public void syronor_point_use(int use_point){
		//ポイント使用
		if (mBilling != null) {
			Log.e(TAG, "usePoint(" + use_point + ");"); 
			mBilling.usePoint(use_point);
		}
	}
	public void syronor_point_add(int add_point){
		//ポイント加算
		if (mBilling != null) {
			Log.e(TAG, "appendPoint(" + add_point + ");"); 
			mBilling.appendPoint(add_point);
		}
	}
	public int syronor_point_get(){
		// Returns 0 while no module exists, which looks the same as an empty balance.
		int ret = 0;
		if (mBilling != null) {
			//ポイント確認
			ret = mBilling.getPoint();
		}
		return ret;
	}

	public void syronor_point_max_set(int max_point){
		//最大ポイント設定
		if (mBilling != null) {
			Log.e(TAG, "setMaxPoint(" + max_point + ");"); 
			mBilling.setMaxPoint(max_point);
		}
	}

	
	public int syronor_kakin_init(){
		Log.e(TAG, "syronor_kakin_init");		
		// Clears any old result first, so a stale Success or Failed isn't reported later.
		syronor_dialog_mode = DlogModeNull ;

		syronor_billing_create();
	  	user_kakin_point_now = syronor_point_get();
    	if(mBilling != null){
    		// The module's balance is returned to the game and then reset to 0, so stored points
    		// are handed over only once. For example, if the module holds 30, the call returns 30
    		// and leaves 0.
    		mBilling.setPoint(0);
	   	}
    	user_kakin_point_add = 0;
    	return user_kakin_point_now;
    }


	public int syronor_point_dialog() {
		// The result is -1 only when idle. It is 0 while PointChk or PointBuy is pending, since no
		// case matches and the mode stays. It is also 0 on the single call that reads Success,
		// Failed or Resume, which then resets to Null so the next call gives -1. The caller can't
		// tell these three results apart.
		int ret = 0;
		//課金系のメッセージ表示中チェック
		switch(syronor_dialog_mode){
			case DlogModeNull:
				ret = -1;
				break;
			case DlogModeBillingSuccess:
				syronor_dialog_mode = DlogModeNull ;
				break;
			case DlogModeBillingResume:
				syronor_dialog_mode = DlogModeNull ;
				break;
			case DlogModeBillingFailed:
				syronor_dialog_mode = DlogModeNull ;
				break;			
		}
		return ret;
	}
	public void syronor_point_chk(){
		Log.e(TAG, "syronor_point_chk");
		// The balance is saved before the restore request, so user_syronor_point_add_get later
		// returns only the restored points.
		user_kakin_point_now = syronor_point_get();
    	user_kakin_point_add = 0;
    	
		syronor_dialog_mode = DlogModePointChk;
	  	syronor_restore_req();
	}
	public void syronor_point_buy(){
		Log.e(TAG, "syronor_point_buy");
		user_kakin_point_now = syronor_point_get();
    	user_kakin_point_add = 0;
    	
		syronor_dialog_mode = DlogModePointBuy;
		syronor_billing_req();
	}
	public int user_syronor_point_add_get() {
		Log.e(TAG, "user_syronor_point_add_get");
		// Reads the live balance minus the saved one. For example, 180 now against 100 saved
		// returns 80, and the result is negative if points were used meanwhile.
		user_kakin_point_add = syronor_point_get() - user_kakin_point_now;
		return user_kakin_point_add;
	}

	public void user_syronor_point_update(int now_dat) {
		Log.e(TAG, "user_syronor_point_update(" + now_dat + ");");
		// Moves the module's balance to now_dat by the difference. With 50 stored, now_dat 70 adds
		// 20, now_dat 40 gives -10 and uses 10, and an equal value changes nothing.
		int add_dat = now_dat - syronor_point_get();
		if(add_dat > 0){
			syronor_point_add(add_dat);
		}
		else{
			if(add_dat < 0){
				syronor_point_use(add_dat*-1);
			}
		}
		// Refreshes the saved balance so a later user_syronor_point_add_get counts from the synced
		// value.
		user_kakin_point_now = syronor_point_get();
	}

	//----------------------------------------
	// OTHER FUNC-
	//----------------------------------------
	public void sendMail(String appId){
		SendMail.otoiawase(BillingUnityActivity.this, appId, "");
	}
 
	public void showNews(int x, int y){
		// A negative coordinate is ignored completely, keeping the previous position and
		// visibility.
		if( x >=0 && y >= 0){
			news_x = x;
			news_y = y;
			if(adv != null){
				showingNews=true;
				// The view change is posted to the UI thread because game calls may arrive on
				// another thread. showingNews is set only when a popup exists.
				runOnUiThread(new Runnable(){
		        	public void run(){
		        		adv.adv_view(x,y);
		        	}
				});
			}
		}
	}

	public void hideEverything(){
		showingNews=false;
		showingAds=false;
		hide();
	}
 
	private void hide(){
		if( adv != null ){
			// Posted to the UI thread, the same as showNews.
			runOnUiThread(new Runnable(){
				public void run(){
		    		adv.adv_view_off();
				}
			});
		}
	}

	/**
	 * err_url is tried only if launching j_url throws, and it must not be null. The result is always
	 * 0.
	 */
	public int jump_web_page2(String j_url,String err_url) {
		web_url = j_url;
		web_err_url = err_url;
		if(exe_page_dialog() < 0){
			if(web_err_url.equals("") == false){
				web_url = web_err_url;
				exe_page_dialog();
			}
		}
		return 0;
	}

	public int exe_page_dialog() {
		int ret = 0;
		try {
			// Any exception from parsing or launching, such as no app handling the URI, turns into
			// -1. jump_web_page2 uses that to try its fallback.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
			myact.startActivity(intent);
		} catch(Exception e) {
			ret = -1;	
		}
		return ret;
	}

	public int crack_chk(){
		int ret = 0;
		PackageManager pm = myact.getPackageManager();
		String sec_key1 = sec_key01_1+sec_key02_1+sec_key03_1+sec_key04_1+sec_key05_1+sec_key06_1;
		String sec_key2 = sec_key01_2+sec_key02_2+sec_key03_2+sec_key04_2+sec_key05_2+sec_key06_2;
		String sec_key3 = sec_key01_3+sec_key02_3+sec_key03_3+sec_key04_3+sec_key05_3+sec_key06_3;
		String sec_key4 = sec_key01_4+sec_key02_4+sec_key03_4+sec_key04_4+sec_key05_4+sec_key06_4;
		String sec_key_chk = sec_key00+sec_key01+sec_key02_01+sec_key03_01+sec_key04;

		// The joined pieces are compared with the first signature's character string. The method
		// returns 1 on a mismatch and 0 on a match. If the package lookup fails, an empty string
		// is compared instead.
		String sec_key_check = sec_key1+sec_key2+sec_key3+sec_key4;
		
		try {
			PackageInfo aPackageInfo = pm.getPackageInfo(myact.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] aSignatures = aPackageInfo.signatures;
			if(aSignatures.length > 0) {
				sec_key_chk = aSignatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			sec_key_chk = "";
		}   
		if(sec_key_chk.equals(sec_key_check) == false){
			ret = 1;
		}
		return ret;
	}

	public String model_name_get() {
		return Build.MODEL;
	}
	

	public int xplay_chk() {
		int ret = 0;
		String buf = model_name_get();
		// Returns 1 for a model name that starts with R800 or is exactly SO-01D.
		if(buf.startsWith("R800") || buf.equals("SO-01D") ){
			ret = 1;
		}
		return ret;
	}

	public int xplay_key_chk() {
		int ret = 0;
		// 1 when navigation keys are exposed.
		if(getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO){
			ret = 1;
		}
		return ret;
	}
	
	//English詳細
	public boolean isEnglishMode() {
		boolean ret = false;
			// Returns true unless the locale equals ja_JP or plain ja. onCreate tests only ja_JP,
			// so a plain ja locale gives la "en" while this method returns false.
			if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE)){
				ret = true;
			}  
			
		return ret;    
	}
	
	public String ver_str_get(){
		PackageManager pm = myact.getPackageManager();
		// "0.0.0" is returned only when the lookup throws. Otherwise versionName is returned as
		// the package reports it.
		String ret = "0.0.0";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(myact.getPackageName(), PackageManager.GET_META_DATA);
			ret = packageInfo.versionName;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public boolean netWorkCheck(){
	   boolean flag = false ;
	   ConnectivityManager cm =
	         (ConnectivityManager)myact.getSystemService(Context.CONNECTIVITY_SERVICE);
	   // A null result means no default network, which is treated as offline.
	   NetworkInfo ni = cm.getActiveNetworkInfo();
	   if(ni != null) {
	      if(ni.isConnected()) {
	         flag = true ;
	      }
	   }
	   return flag ;
	}
	
	//----------------------------------------
	// 解析Config
	//----------------------------------------
	
	void EasyTracker_start() {
		// Runs from onStart only while analytics is enabled.
		if(ana_create_flg != 0){
			EasyTracker.getInstance(myact).activityStart(myact);
		}
	}
	
	void EasyTracker_stop() {
		if(ana_create_flg != 0){
			EasyTracker.getInstance(myact).activityStop(myact);
		}
	}
	
	//外部からの命令で解析を有効にする
	public void analytics_create() {
		if(ana_create_flg == 0){
			// The flag is set before starting, so EasyTracker_start passes its own check. The call
			// starts tracking for the current activity because onStart has already run.
			ana_create_flg=1;
			EasyTracker_start();
		}
	}

	public void analytics_destroy() {
		if(ana_create_flg != 0){
			// Stops before the flag is cleared, since EasyTracker_stop does nothing once the flag
			// is 0.
			EasyTracker_stop();
			ana_create_flg = 0;
		}
	}

	public void analytics_send(String a_category, String a_action, String a_label, long a_value) {
		// Events are dropped silently while analytics is disabled.
		if(ana_create_flg != 0){
			Tracker myExistingTracker = EasyTracker.getInstance(myact);
			myExistingTracker.send(MapBuilder
				.createEvent(a_category, a_action, a_label, a_value)
				.build()
			);
		}
	}
	
	//----------------------------------------
	// フルスクリーン表示
	//----------------------------------------
 	public void full_screen_chg(){
		// The immersive sticky flag needs API 19, so older devices keep their default bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(   
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			  | View.SYSTEM_UI_FLAG_FULLSCREEN 
			  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
			  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
			// Each call replaces the listener. When the system clears the fullscreen bit, for
			// example after showing the bars, the same flags are applied again.
			decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0){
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
