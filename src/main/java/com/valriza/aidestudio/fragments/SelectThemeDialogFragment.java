package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

public class SelectThemeDialogFragment extends DialogFragment {

    /**
     * Selected theme by the user.
     */
    private int themeSelected;

    /**
     * Create the {@link Dialog}.
     * @param savedInstanceState The last saved instance state of the Fragment,
     *                           or {@code null} if this is a freshly created Fragment.
     * @return New Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return this.selectThemeDialog().create();
    }

    /**
     * Create a new builder for a dialog.
     * @return A new AlertDialog Builder.
     */
    private AlertDialog.Builder selectThemeDialog() {
        // The order here fixes each theme's stored index, so reordering this list changes which
        // theme a saved value means.
        String[] themes = new String[] {"Light", "Red", "Green", "Blue", "Pink", "Purple"};
        // The theme preference stores the index into themes as a string. For example, "3" selects
        // "Blue", and a missing preference falls back to "0", "Light".
        int checkedItem = Integer.parseInt(Utils.getPreferenceValue(Constants.PREF_APP_THEME, Constants.THEME_LIGHT));
        // Start from the current theme so pressing Ok without a choice keeps it.
        themeSelected = checkedItem;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());

        builder.setTitle(getString(R.string.dialog_title_select_theme));
        builder.setSingleChoiceItems(themes, checkedItem, new ThemeSelectListener());
        builder.setPositiveButton("Ok", new ApplyThemeClickListener());
        builder.setNegativeButton(getString(R.string.button_cancel), new CancelClickListener());

        return builder;
    }

    /**
     * Action to do when the selected theme changes.
     */
    class ThemeSelectListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only records the choice. Nothing is saved until Ok is pressed, so Cancel leaves the
            // preference unchanged.
            themeSelected = which;
        }
    }

    /**
     * Action to do when the user clicks on the Ok button.
     */
    class ApplyThemeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismisses before recreating, so the dialog is closed before the activity is torn
            // down.
            dismiss();
            Utils.setPreferenceValue(Constants.PREF_APP_THEME, String.valueOf(themeSelected));
            // Recreates the activity so the newly saved theme is applied.
            getActivity().recreate();
        }
    }

    /**
     * Action to do when the user clicks on the Cancel button.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
