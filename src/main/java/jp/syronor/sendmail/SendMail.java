package jp.syronor.sendmail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import jp.syronor.billing.R;

/**
 * Contact mail to the support address (setting sendmail_address).
 */
public class SendMail {

    /** A mail whose subject carries appId and whose body carries text and the device and app. */
    public static void otoiawase(Activity activity, String appId, String text) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.sendmail_address)));
        it.putExtra(Intent.EXTRA_SUBJECT, "[" + appId + "]");
        it.putExtra(Intent.EXTRA_TEXT, text + "\n\nModel: " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nApp version: " + version);
        activity.startActivity(it);
    }
}
