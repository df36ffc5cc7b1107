/*
 * Presents a three-entry action list for one project and reports the tapped position to the
 * hosting activity. The entries are information, rename and delete. The activity must implement
 * ProjectOperationListener. The fragment passes itself along with the index, so the listener can
 * read the newInstance arguments back from it. onCreateDialog copies those arguments into fields
 * before building the list.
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

public class ProjectOperationsDialogFragment extends DialogFragment {
    private ProjectOperationListener optionListener;
    private String projectPath;
    private String parentProjectPath;
    private String projectName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.optionListener = (ProjectOperationListener) context;
        } catch (ClassCastException e) {
            // Rethrows with the host's toString in the message, so a host without the interface
            // fails when the dialog is attached rather than on the first tap.
            throw new ClassCastException(
                    new StringBuffer()
                            .append(context.toString())
                            .append(" precisa implementar a interface ProjectOperationListener!")
                            .toString());
        }
    }

    public static ProjectOperationsDialogFragment newInstance(String parentProjectPath, String projectPath, String projectName) {
        ProjectOperationsDialogFragment operationsDialogFragment = new ProjectOperationsDialogFragment();
        Bundle args = new Bundle();
        args.putString("parentProjectPath", parentProjectPath);
        args.putString("projectPath", projectPath);
        args.putString("projectName", projectName);
        operationsDialogFragment.setArguments(args);
        return  operationsDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parentProjectPath = getArguments().getString("parentProjectPath");
        projectPath = getArguments().getString("projectPath");
        projectName = getArguments().getString("projectName");
        return dialogProjectOptions(parentProjectPath, projectPath, projectName).create();
    }

    private AlertDialog.Builder dialogProjectOptions(String parentProjectPath, String projectPath, String projectName) {
        // The array order fixes the index passed as which: 0 is information, 1 is rename and 2 is
        // delete. Reordering the array changes what the listener receives.
        final String[] items = new String[] {
                getString(R.string.dialog_project_information),
                getString(R.string.dialog_items_rename_project_option),
                getString(R.string.dialog_items_delete_project_option)
        };

        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        builder.setItems(items, new ProjectOptionClickListener());
        return builder;
    }

    class ProjectOptionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Passes the outer fragment rather than the DialogInterface, so the listener can tell
            // which dialog fired and reach its arguments.
            optionListener.projectOperationsDialogListener(ProjectOperationsDialogFragment.this, which);
        }
    }

    public interface ProjectOperationListener {
        void projectOperationsDialogListener(DialogFragment dialog, int option);
    }
}
