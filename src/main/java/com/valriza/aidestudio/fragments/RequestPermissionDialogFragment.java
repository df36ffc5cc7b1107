/*
 * Shows an error dialog saying a permission was not granted, with Ok and Cancel buttons. onAttach
 * keeps the host Context as the listener, and Ok passes the clicked dialog to it. Cancel only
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

public class RequestPermissionDialogFragment extends DialogFragment {

    public interface RequestPermissionListener {
        void onClickRequestPermissionDialog(DialogInterface dialog);
    }

    private RequestPermissionListener dialogInterfaceListener;

    /**
     * The fragment framework re-creates fragments through an empty public constructor, so
     * instances should come from newInstance without arguments.
     */
    public RequestPermissionDialogFragment(){}

    public static RequestPermissionDialogFragment newInstance(){
        return new RequestPermissionDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement RequestPermissionListener; if it does not, the cast failure
            // is only printed and the field keeps its previous value.
            dialogInterfaceListener = (RequestPermissionListener) context;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.error_dialog_error));
        builder.setMessage(getResources().getString(R.string.error_dialog_permission_not_granted));
        builder.setPositiveButton("Ok", new ConfirmClickListener());
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), new CancelClickListener());

        return builder.create();
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the listener captured in onAttach, so the host decides what Ok does.
            dialogInterfaceListener.onClickRequestPermissionDialog(dialog);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
