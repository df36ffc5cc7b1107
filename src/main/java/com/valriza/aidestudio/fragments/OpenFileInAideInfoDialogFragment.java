/*
 * Shows a one-button notice about opening a file, puts the file's name into an HTML-formatted
 * message and records whether the notice should appear again. newInstance stores the path in the
 * arguments so it survives recreation. onCreateDialog reads the path back and passes it, with the
 * preferences and the checkbox, to the confirm listener. That listener saves the choice and
 * forwards the path to the hosting activity.
 */
package com.valriza.aidestudio.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.application.MyApplication;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;

public class OpenFileInAideInfoDialogFragment extends DialogFragment {
    private OnPositiveButtonClickListener onPositiveButtonClickListener;

    public static OpenFileInAideInfoDialogFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        OpenFileInAideInfoDialogFragment fragment = new OpenFileInAideInfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface is tolerated here and leaves the
            // listener null.
            this.onPositiveButtonClickListener = (OnPositiveButtonClickListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Utils.getThemeForDialog());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cm_open_file_in_aide, null);
        CheckBox cbDontAskAgain = view.findViewById(R.id.cbManager_ShowAgain);
        TextView tvInformation = view.findViewById(R.id.tvManager_OpenFileInformation);
        String filePath = getArguments().getString("filePath");
        // The string resource is a format pattern, and only the last path segment is substituted,
        // so dir/Main.java shows as Main.java.
        String information = String.format(getResources()
                .getString(R.string.dialog_open_file_in_aide_information), new File(filePath).getName());

        // The flag-taking fromHtml overload exists from API 24 (N); older devices use the
        // single-argument form.
        tvInformation.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(information, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(information));

        builder
                .setTitle(getResources().getString(R.string.dialog_open_file_in_aide))
                .setView(view)
                .setPositiveButton("Ok", new OpenFileConfirmClickListener(prefs, cbDontAskAgain, filePath));
        return builder.create();
    }

    class OpenFileConfirmClickListener implements DialogInterface.OnClickListener {
        SharedPreferences prefs;
        CheckBox cbShowAgain;
        String filePath;

        OpenFileConfirmClickListener(SharedPreferences prefs, CheckBox cbShowAgain, String filePath) {
            this.prefs = prefs;
            this.cbShowAgain = cbShowAgain;
            this.filePath = filePath;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stores the inverse of the checkbox, so ticking it saves false under
            // showOpenFileInfoAgain. commit writes synchronously, so the value is saved before the
            // activity is told to open the file.
            prefs.edit().putBoolean("showOpenFileInfoAgain", !cbShowAgain.isChecked()).commit();
            onPositiveButtonClickListener.onPositiveButtonOpenFile(filePath);
            dialog.dismiss();
        }
    }

    public interface OnPositiveButtonClickListener {
        void onPositiveButtonOpenFile(String filePath);
    }
}
