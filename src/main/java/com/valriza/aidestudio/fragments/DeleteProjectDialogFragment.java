/*
 * Confirms deleting a project and shows the project name in the message. newInstance stores the
 * path and the name as arguments, and onCreateDialog reads them back and builds the dialog through
 * dialogDeleteProject. Confirming passes only the dialog to the host's
 * DeleteProjectDialogListener, which performs the deletion; cancelling dismisses.
 */
package com.valriza.aidestudio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Utils;

public class DeleteProjectDialogFragment extends DialogFragment {

    public interface DeleteProjectDialogListener {
        void deleteProjectDialogListener(DialogInterface dialog);
    }

    private DeleteProjectDialogListener deleteProjectInterface;

    private String projectName;
    private String projectPath;

    /**
     * Uses the Activity overload of onAttach; a host that does not implement the listener leaves
     * the field null after the stack trace is printed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            deleteProjectInterface = (DeleteProjectDialogListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are kept when the system recreates the fragment, unlike constructor parameters, so
     * onCreateDialog can read them again.
     */
    public static DeleteProjectDialogFragment newInstance(String projectPath, String projectName) {
        Bundle bundle = new Bundle();
        bundle.putString("projectPath", projectPath);
        bundle.putString("projectName", projectName);
        DeleteProjectDialogFragment fragment = new DeleteProjectDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values are read again on every dialog build, so they are set even after recreation.
        projectPath = getArguments().getString("projectPath");
        projectName = getArguments().getString("projectName");

        return dialogDeleteProject(projectPath, projectName).create();
    }

    /**
     * Returns the builder rather than the dialog; onCreateDialog calls create on it.
     */
    private AlertDialog.Builder dialogDeleteProject(final String projectPath, final String projectName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        builder.setTitle(getString(R.string.dialog_title_delete_project));

        String textMessage = getString(R.string.dialog_message_confirm_delete_project);
        // The resource is a format string, and the project name fills its placeholder.
        builder.setMessage(String.format(textMessage, projectName));

        builder.setPositiveButton("Ok", new ConfirmDeleteProjectListener());
        builder.setNegativeButton(getString(R.string.button_cancel), new CancelDeleteProjectListener());

        return builder;
    }

    class ConfirmDeleteProjectListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the dialog is passed, so the host must already know which project to delete.
            deleteProjectInterface.deleteProjectDialogListener(dialog);
        }
    }

    class CancelDeleteProjectListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
