/*
 * Asks the user to confirm removing one permission, whose name comes from the fragment arguments
 * and fills the confirmation message. Confirming forwards the dialog and the button index to the
 * host through DeletePermissionDialogListener, and the host does the removal. Cancelling only
 * dismisses the dialog.
 */
package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Utils;

public class DeletePermissionDialogFragment extends DialogFragment {

    /**
     * Read from the arguments each time the dialog is built, so it is also set after recreation.
     */
    private String permissionDeleteName;

    public interface DeletePermissionDialogListener {
        void deletePermissionDialogListener(DialogInterface dialog, int which);
    }

    private DeletePermissionDialogListener deletePermissionInterface;

    /**
     * Instance method that returns a separate new fragment carrying the name under the key
     * onCreateDialog reads; the fragment it is called on is not changed.
     */
    public DeletePermissionDialogFragment newInstance(String permissionName) {
        Bundle bundle = new Bundle();
        bundle.putString("permissionName", permissionName);
        DeletePermissionDialogFragment fragment = new DeletePermissionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the stack trace is printed and the
            // field stays null.
            deletePermissionInterface = (DeletePermissionDialogListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        permissionDeleteName = getArguments().getString("permissionName");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        builder.setTitle(getResources().getString(R.string.dialog_remove_permission));

        String confirmQuestion = getResources().getString(R.string.dialog_confirm_delete);
        // The resource string is used as a format, and the permission name fills its placeholder.
        builder.setMessage(String.format(confirmQuestion, permissionDeleteName));

        builder.setPositiveButton("Ok", new ConfirmDeletePermissionListener());
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), new CancelDeletePermissionListener());

        return builder.create();
    }

    class ConfirmDeletePermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This listener does no removal itself; it leaves that work to the host.
            deletePermissionInterface.deletePermissionDialogListener(dialog, which);
        }
    }

    class CancelDeletePermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
