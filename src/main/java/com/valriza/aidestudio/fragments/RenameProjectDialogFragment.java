/*
 * Asks for a new project name and renames the project folder inside its parent directory.
 * newInstance stores the parent path and the current name, and onCreateDialog reads them back for
 * the confirm listener. That listener checks the name, performs the rename and shows a toast. It
 * then refreshes the project list in the hosting ProjectManagerActivity.
 */
package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.activities.ProjectManagerActivity;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;

public class RenameProjectDialogFragment extends DialogFragment {
    private String parentProjectPath;
    private String projectName;

    public static RenameProjectDialogFragment newInstance(String parentProjectPath, String projectName) {
        RenameProjectDialogFragment renameProjectDialogFragment = new RenameProjectDialogFragment();
        Bundle args = new Bundle();
        args.putString("parentProjectPath", parentProjectPath);
        args.putString("projectName", projectName);
        renameProjectDialogFragment.setArguments(args);
        return renameProjectDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parentProjectPath = getArguments().getString("parentProjectPath");
        projectName = getArguments().getString("projectName");
        return dialogRenameProject(parentProjectPath, projectName).create();
    }

    private AlertDialog.Builder dialogRenameProject(String parentProjectPath, String projectName) {
        View viewToDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_pjm_rename_project, null);
        EditText edNewProjectName = viewToDialog.findViewById(R.id.edProjectManager_RenameProject);

        // Pre-filled with the current name and fully selected on focus, so typing replaces the
        // whole name.
        edNewProjectName.setText(this.projectName);
        edNewProjectName.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        builder.setTitle(getString(R.string.dialog_title_rename_project));
        builder.setView(viewToDialog);
        builder.setPositiveButton("Ok", new RenameConfirmClickListener(edNewProjectName, parentProjectPath, projectName));
        builder.setNegativeButton(getString(R.string.button_cancel), new RenameCancelClickListener());


        return builder;
    }

    class RenameConfirmClickListener implements DialogInterface.OnClickListener {
        EditText edNewProjectName;
        String fileParentPath;
        String fileProjectName;

        RenameConfirmClickListener(
                EditText edNewProjectName,
                String fileParentPath,
                String fileProjectName) {
            this.edNewProjectName = edNewProjectName;
            this.fileParentPath = fileParentPath;
            this.fileProjectName = fileProjectName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newName = edNewProjectName.getText().toString();
            // Both files resolve against the same parent, so renaming App to App2 moves parent/App
            // to parent/App2.
            File fileToRename = new File(fileParentPath, fileProjectName);
            File newFile = new File(fileParentPath, newName);

            // A name that is empty or starts with whitespace is skipped without a toast. The list
            // refresh and dismiss below still run.
            if (newName.isEmpty() || Character.isWhitespace(newName.charAt(0))) {

            } else if (newFile.exists()) {
                // Refuses to replace an existing file or folder that already has the new name.
                Utils.showToast(getString(R.string.error_toast_project_name_exists));
            } else {
                // renameTo reports failure through its return value rather than an exception, and
                // that value picks which toast is shown.
                boolean isRenamed = fileToRename.renameTo(newFile);
                Utils.showToast(getString(isRenamed ? R.string.success_toast_project_renamed : R.string.error_toast_project_rename_error));
            }
            ((ProjectManagerActivity) getActivity()).updateRecyclerView();
            dialog.dismiss();
        }
    }

    class RenameCancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
