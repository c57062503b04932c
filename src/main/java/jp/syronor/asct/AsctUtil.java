package jp.syronor.asct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.syronor.billing.R;

/**
 * Network check and the age-check page.
 */
public class AsctUtil {

    private final Activity activity;

    public AsctUtil(Activity activity) {
        this.activity = activity;
    }

    /** True when an active network is connected. */
    public static boolean reachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /** Shows the age-check page (setting asct_url) in a WebView over the activity. */
    public void checkAndShowWebview() {
        WebView web = new WebView(activity);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(activity.getString(R.string.asct_url));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(web);
        dialog.show();
    }
}
