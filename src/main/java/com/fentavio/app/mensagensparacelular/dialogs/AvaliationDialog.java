/*
 * Rating dialog with five radio buttons. Checking one sends its 1-based rank to analytics and
 * stores a preference flag that marks this rating as done. It then finishes the hosting activity
 * if the context is one and dismisses itself. Cancelling also finishes that activity but records
 * nothing.
 */
package com.fentavio.app.mensagensparacelular.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fentavio.app.mensagensparacelular.AnalyticsHelper;
import com.fentavio.app.mensagensparacelular.R;

public class AvaliationDialog extends AlertDialog implements DialogInterface.OnCancelListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Used both as the analytics label and in the preference key "Avaliation:" + this name, so
     * changing it means earlier stored flags no longer match.
     */
    public static final String AVALIATION_NAME = "NewDesign1";
    
    private Context mContext;

    /**
     * Array order defines the rating: radio0 gives 1 and radio4 gives 5.
     */
    private int[] radioButtons = new int[] { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3,
            R.id.radio4 };

    public AvaliationDialog(Context context) {
        super(context);

        this.mContext = context;

        setCancelable(true);
        
     // setting icon
     		setIcon(R.drawable.ic_launcher);

        // Sets the view
        View view = View.inflate(context, R.layout.avaliation_dialog, null);

        // Every radio button reports to this dialog's onCheckedChanged.
        for (int i = 0; i < radioButtons.length; i++) {
            final RadioButton button = (RadioButton) view.findViewById(radioButtons[i]);
            button.setOnCheckedChangeListener(this);
        }

        // Puts 10 pixels of spacing on each side of the inflated view.
        setView(view, 10, 10, 10, 10);

        setTitle(R.string.avaliation_title);

        // Handle Cancel
        setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Backing out closes the host activity without sending a rating or writing the flag.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Find the index of the checked button
        int index = 0;
        // The loop stops at the matching id; an id not in the array leaves index at 5, which is
        // sent as rating 6.
        for (; index < radioButtons.length; index++) {
            if (buttonView.getId() == radioButtons[index])
                break;
        }

        // Send tracker
        AnalyticsHelper analyticsHelper = new AnalyticsHelper(mContext);
        // For example, checking radio2 gives index 2 and sends rating 3.
        analyticsHelper.sendAvaliation(AVALIATION_NAME, index + 1);

        // Never Again
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("Avaliation:" + AVALIATION_NAME, true).commit();
        
        // Finish the activity
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
        
        // The flag is committed synchronously before the activity finishes and the dialog closes.
        dismiss();
    }
}
