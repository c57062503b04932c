package syronor.execreate.alphadiagenesis2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The news page for language la (setting adv_url) in a WebView over the activity.
 */
public class syronorAdvPop {

    private final WebView web;

    public syronorAdvPop(Activity activity, String la) {
        web = new WebView(activity);
        web.setWebViewClient(new WebViewClient());
        web.setVisibility(View.GONE);
        web.loadUrl(activity.getString(R.string.adv_url, la));
        activity.addContentView(web, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the news with its top left corner at (x, y). */
    public void adv_view(int x, int y) {
        web.setX(x);
        web.setY(y);
        web.setVisibility(View.VISIBLE);
    }

    public void adv_view_off() {
        web.setVisibility(View.GONE);
    }

    public void freeAdvView() {
        ((ViewGroup) web.getParent()).removeView(web);
        web.destroy();
    }
}
