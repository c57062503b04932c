package jp.syronor.billing;

import android.graphics.drawable.Drawable;

/**
 * One item of the kb_item_* resource arrays, as the billing list shows it.
 */
public class SyronorSku {
    public String itemCode;
    public String title;
    public int point;
    public Drawable iconImage;
    /** False hides the item from the list. */
    public boolean isAvailable = true;
    public double price;
    /** Shown as it is in place of price when not empty. */
    public String priceString;
    /** Shown as it is in place of point when not empty. */
    public String pointString;
}
