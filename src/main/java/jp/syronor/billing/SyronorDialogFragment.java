/*
 * Shows an AlertDialog built from its arguments bundle: title, message, a caller-chosen id, and
 * whether it has yes/no buttons or a single OK. Button presses go to the host activity through
 * SyronorDialogListener, tagged with that id. The dialog factory stores everything in the
 * arguments, so onCreateDialog can rebuild the dialog after the fragment is recreated. The
 * listener comes from the host activity in onAttach, not from the factory's parameter.
 */
package jp.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SyronorDialogFragment extends DialogFragment{

    public static interface SyronorDialogListener{
        public void onPositiveButton(int dialogId);
        public void onNegativeButton(int dialogId);
    }
    
    private SyronorDialogListener listener;

    /**
     * Also set by the factory, but onCreateDialog reloads it from the arguments, which survive
     * recreation where this field does not.
     */
    private int dialogId = 0;

    /**
     * Bundle keys shared by the dialog factory, which writes them, and onCreateDialog, which reads
     * them.
     */
    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String DIALOG_ID = "DIALOG_ID";
    public static final String HAS_POSITIVE = "HAS_POSITIVE";

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement SyronorDialogListener, or this cast throws
        // ClassCastException.
        listener = (SyronorDialogListener)activity;
        super.onAttach(activity);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogId = getArguments().getInt(DIALOG_ID);
        String title = getArguments().getString(TITLE);
        // A missing title or message falls back to an empty string.
        if (title == null){
            title = "";
        }
        String message = getArguments().getString(MESSAGE);
        if (message == null){
            message = "";
        }
        boolean hasPositive = getArguments().getBoolean(HAS_POSITIVE);
        
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(message);
        // With hasPositive, No is the negative button and Yes the positive; without it, the single
        // OK is also reported as negative.
        if (hasPositive){
            b.setNegativeButton(R.string.kb_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null){
                                listener.onNegativeButton(dialogId);
                            }
                        }
                    })
            .setPositiveButton(R.string.kb_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null){
                                listener.onPositiveButton(dialogId);
                            }
                        }
                    });
        }else{
            b.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null){
                                listener.onNegativeButton(dialogId);
                            }
                        }
                    });
        }
        
        return b.create();
    }
    
    public static SyronorDialogFragment dialog(
            int dialogId,String title,String message, boolean hasPositive, SyronorDialogListener listener) {
     
        SyronorDialogFragment f = new SyronorDialogFragment();

        Bundle b = new Bundle();
        b.putString(TITLE, title);
        b.putString(MESSAGE, message);
        b.putInt(DIALOG_ID, dialogId);
        b.putBoolean(HAS_POSITIVE, hasPositive);
        
        // Set on the field as well as in the bundle, so the id is available before onCreateDialog
        // runs.
        f.dialogId = dialogId;
        f.setArguments(b);

        return f;
    }
    
}
