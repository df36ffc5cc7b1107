/*
 * Shows a multi-choice dialog listing every entry in Permission.permissions and collects the
 * entries the user taps. PermissionSelectListener adds or removes each tapped name in
 * mSelectedPermissions. That list is saved to the instance state and restored in onCreateDialog,
 * so the selection survives recreation. Confirming passes the list to the host activity through
 * AddPermissionDialogListener and dismisses; cancelling only dismisses.
 */
package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.models.Permission;
import com.valriza.aidestudio.utils.Utils;

import java.util.ArrayList;

public class AddPermissionDialogFragment extends DialogFragment {

    public interface AddPermissionDialogListener {
        void addPermissionDialogListener(ArrayList<String> selectedPermissions);
    }

    /**
     * The host context, cast in onAttach; if the host does not implement the interface, the stack
     * trace is printed and this stays null.
     */
    private AddPermissionDialogListener addPermissionInterface;

    /**
     * Holds names in the order they were tapped; the toggle in PermissionSelectListener keeps each
     * name in it at most once.
     */
    private ArrayList<String> mSelectedPermissions = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            addPermissionInterface = (AddPermissionDialogListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key must match the one read back in onCreateDialog, or the restore there finds
        // nothing.
        savedInstanceState.putStringArrayList("restoreSelectedPermissions", mSelectedPermissions);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Replaces the empty initial list with the saved one when the dialog is rebuilt after
            // recreation.
            mSelectedPermissions = savedInstanceState.getStringArrayList("restoreSelectedPermissions");
        }

        final String[] permissions = Permission.permissions;
        boolean[] permissionsChecked = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        builder.setTitle(getResources().getString(R.string.dialog_add_permission));

        builder.setMultiChoiceItems(permissions, permissionsChecked, new PermissionSelectListener(permissions));
        builder.setPositiveButton("Ok", new ConfirmAddPermissionListener());
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), new CancelAddPermissionListener());

        return builder.create();
    }

    class PermissionSelectListener implements DialogInterface.OnMultiChoiceClickListener {

        private final String[] permissions;

        PermissionSelectListener(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // Toggles by membership, not by isChecked: tapping an item once adds its name, and
            // tapping it again removes it.
            if (!mSelectedPermissions.contains(permissions[which])) {
                mSelectedPermissions.add(permissions[which]);
            } else {
                mSelectedPermissions.remove(permissions[which]);
            }
        }
    }

    class ConfirmAddPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The host receives the field itself, not a new list.
            addPermissionInterface.addPermissionDialogListener(mSelectedPermissions);
            dialog.dismiss();
        }
    }

    class CancelAddPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
