/*
 * Builds a read-only dialog that summarises a project folder. It shows the app name taken from the
 * strings file, a recursive count of .java files and a count of layout XML files. Each helper
 * returns a display string and falls back to the unknown resource when its file or folder cannot
 * be read, so the dialog always shows three values. The project root arrives through the arguments
 * set in newInstance.
 */
package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProjectInformationDialogFragment extends DialogFragment {
    /**
     * Running total shared by the recursive calls of countClasses. That method only adds to it and
     * never resets it.
     */
    private int numberOfClasses;

     public static ProjectInformationDialogFragment newInstance(String projectPath) {
        ProjectInformationDialogFragment fragment = new ProjectInformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("projectPath", projectPath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String projectPath = getArguments().getString("projectPath");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pjm_project_information, null);

        builder.setTitle(getResources().getString(R.string.dialog_project_information_of_project));

        ((TextView) view.findViewById(R.id.tvProjectInformation_AppName)).setText(getAppName(projectPath));
        ((TextView) view.findViewById(R.id.tvProjectInformation_Classes)).setText(countClasses(projectPath, true));
        ((TextView) view.findViewById(R.id.tvProjectInformation_Layouts)).setText(countLayouts(projectPath));

        builder.setView(view);
        builder.setPositiveButton("Ok", new DismissClickListener());

        return builder.create();
    }

    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Scans the strings file line by line and returns the text of the first app_name entry. For
     * <string name="app_name">My App</string>, the split leaves app_name">My App</string>. The
     * text starts just after the first '>' and ends before the last </string>, giving My App. If
     * the entry spans several lines, lastIndexOf gives -1 and substring throws. That case, and a
     * missing file, fall through to the unknown text.
     */
    private String getAppName(String projectPath) {
        String appName;
        BufferedReader reader = null;

        try {
            String stringsXml = projectPath + Constants.STRINGS_PATH;
            FileReader fr = new FileReader(stringsXml);
            reader = new BufferedReader(fr);
            String readLine;

            while ((readLine = reader.readLine()) != null) {
                if (readLine.contains("<string name=\"app_name\">")) {
                    String[] array_readLine = readLine.split("<string name=\"");
                    int fromIndex = array_readLine[1].indexOf(">") + 1;
                    appName = array_readLine[1].substring(fromIndex, array_readLine[1].lastIndexOf("</string>"));
                    return appName;
                }
            }
        } catch (Exception ignored) {

        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ignored) {

            }
        }
        return getResources().getString(R.string.dialog_project_app_info_unknown);
    }

    /**
     * Walks the tree depth-first. Subdirectory calls add to numberOfClasses, and their return
     * values are discarded. For a root holding A.java and a folder containing B.java and C.java,
     * the nested call adds 2, the root adds 1, and "3" is returned. listFiles returns null for a
     * missing folder, which lands in the catch and gives the unknown text. Inside a nested call,
     * that only skips the folder.
     */
    private String countClasses(String projectPath, boolean isRootPath) {
        try {
            String javaPath;
            if (isRootPath) {
                javaPath = projectPath + Constants.MAIN_JAVA_PATH;
            } else {
                javaPath = projectPath;
            }
            File[] fList = new File(javaPath).listFiles();
            for (int i = 0; i < fList.length; i++) {
                File file = fList[i];
                if (file.isDirectory())
                    countClasses(file.getPath(), false);
                else if (file.getName().endsWith(".java"))
                    numberOfClasses++;
            }
            return String.valueOf(numberOfClasses);
        } catch (Exception ignored) {

        }
        return getResources().getString(R.string.dialog_project_app_info_unknown);
    }

    /**
     * Counts .xml entries directly inside the layout folder and does not descend into subfolders.
     * A missing folder gives the unknown text.
     */
    private String countLayouts(String projectPath) {
        try {
            String layoutPath = projectPath + Constants.LAYOUT_PATH;
            File[] fList = new File(layoutPath).listFiles();
            int numberOfLayouts = 0;
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].getName().endsWith(".xml"))
                    numberOfLayouts++;
            }
            return String.valueOf(numberOfLayouts);
        } catch (Exception ignored) {

        }
        return getResources().getString(R.string.dialog_project_app_info_unknown);
    }
}
