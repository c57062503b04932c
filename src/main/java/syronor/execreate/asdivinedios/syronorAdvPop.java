package syronor.execreate.asdivinedios;

import android.app.Activity;

/**
 * The same news overlay as the first game's.
 */
public class syronorAdvPop extends syronor.execreate.alphadiagenesis2.syronorAdvPop {

    public syronorAdvPop(Activity activity, String la) {
        super(activity, la);
    }
}
