package jp.syronor.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The game's side of billing: the point balance, its cap and the entitled items, kept in
 * SharedPreferences so that every activity sees the same values, and the requests that open
 * SyronorBillingBaseActivity.
 */
public class SyronorBilling {

    public static interface SyronorBillingCallback {
        public void onBillingSuccess(String itemCode);
        public void onBillingFailed(String errorCode);
    }

    public static SyronorBillingCallback callback;

    private static final String PREFS = "syronor_billing";
    private static final String POINT = "point";
    private static final String MAX_POINT = "max_point";
    private static final String ENTITLED = "entitled";

    private final Context context;
    private final SharedPreferences prefs;

    public SyronorBilling(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * point is the balance only where none is stored yet; maxPoint is stored as the cap.
     */
    public SyronorBilling(Context context, int point, int maxPoint) {
        this(context);
        if (!prefs.contains(POINT)) {
            setPoint(point);
        }
        setMaxPoint(maxPoint);
    }

    public static void setCallback(SyronorBillingCallback cb) {
        callback = cb;
    }

    public int getPoint() {
        return prefs.getInt(POINT, 0);
    }

    public void setPoint(int point) {
        prefs.edit().putInt(POINT, point).apply();
    }

    public void appendPoint(int point) {
        setPoint(getPoint() + point);
    }

    public void usePoint(int point) {
        setPoint(getPoint() - point);
    }

    /** No cap until one is set. */
    public int getMaxPoint() {
        return prefs.getInt(MAX_POINT, Integer.MAX_VALUE);
    }

    public void setMaxPoint(int maxPoint) {
        prefs.edit().putInt(MAX_POINT, maxPoint).apply();
    }

    /** 1 Google Play, 2 Teikoku, 3 Amazon. */
    public int getMarket() {
        return context.getResources().getInteger(R.integer.kb_market);
    }

    /** Opens the billing list with only the given item codes available. */
    public void requestBilling(String[] itemIds) {
        Intent it = new Intent(context, SyronorBillingBaseActivity.class);
        it.putExtra("CLASS_NAME", SyronorBillingBaseActivity.class.getName());
        if (itemIds != null) {
            it.putExtra("ITEM_ID", itemIds);
        }
        context.startActivity(it);
    }

    /** Opens the billing activity with no ITEM_ID, which is restore mode. */
    public void requestRestore() {
        requestBilling(null);
    }

    /** The owned 0-point item codes. */
    public static Set<String> getEntitledItem(Context context) {
        return new HashSet<String>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(ENTITLED, new HashSet<String>()));
    }

    public static void addEntitledItem(Context context, String itemCode) {
        Set<String> items = getEntitledItem(context);
        items.add(itemCode);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(ENTITLED, items).apply();
    }

    /** Entitles each listed item that is a 0-point sku; returns the last of them, or null. */
    static String restoreEntitledItems(SyronorBillingBaseActivity activity, Iterable<String> itemCodes) {
        String restored = null;
        for (String itemCode : itemCodes) {
            SyronorSku sku = activity.getSkuItem(itemCode);
            if (sku != null && sku.point == 0) {
                addEntitledItem(activity, itemCode);
                restored = itemCode;
            }
        }
        return restored;
    }
}
