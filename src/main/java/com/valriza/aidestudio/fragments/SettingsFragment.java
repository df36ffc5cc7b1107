package com.valriza.aidestudio.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.activities.DefaultProjectManagerActivity;
import com.valriza.aidestudio.utils.AnimationUtils;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.IOException;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bundle key that carries configurationChanged across activity recreation.
     */
    private static final String RESTORE_CONFIGURATION_CHANGED = "restoreConfigurationChanged";

    private boolean configurationChanged;

    public static SettingsFragment newInstance(){
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a theme change recreates the activity, the new activity starts with no result. The
        // saved flag puts RESULT_OK back, so the caller still learns settings changed.
        if(savedInstanceState != null){
            this.configurationChanged = savedInstanceState.getBoolean(RESTORE_CONFIGURATION_CHANGED);

            if(this.configurationChanged) getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Create the settings preferences, taking its data from the XML file.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // Set the OnPreferenceClick interface for the preferences that require it.
        preferenceOnClicks();

        // Display the current app preferences below it.
        getSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the OnSharedPreferenceChange interface for this context.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only here, not in onPause. Changes made while this screen is
        // paused, such as from the theme dialog's Ok button, still reach it.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super, so the flag is in the bundle the next onCreate reads.
        outState.putBoolean(RESTORE_CONFIGURATION_CHANGED, this.configurationChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * Action to do when one of the preferences is changed.
     * @param sharedPreferences Preference over which an action has been performed.
     * @param key ID identifying the preference.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys report RESULT_OK right away. A theme change instead sets the flag, because
        // recreate() discards the current activity and its result.
        if(!key.equals(Constants.PREF_APP_THEME)) getActivity().setResult(Activity.RESULT_OK);
        else {
            this.configurationChanged = true;
            getActivity().recreate();
        }
        // Refreshes the summaries after every change, so the projects path shown matches the
        // stored value.
        getSummaries();
    }

    /**
     * Show below the preference, your current value.
     * @param preference_key ID identifying the preference.
     * @param defaultValue Value to show if the preference cannot be found.
     */
    private void setSummaryPreference(String preference_key, String defaultValue){
        // The key must exist in R.xml.preferences; otherwise findPreference returns null and the
        // next line throws.
        Preference preference = findPreference(preference_key);
        String value = preference.getSharedPreferences().getString(preference_key, defaultValue);
        preference.setSummary(value);
    }

    /**
     * Each preference has a summary. In this method, as in {@link #setSummaryPreference(String, String)},
     * You set below the preference that is an editable EditText or a text that indicates what it is
     * about, its respective default value in case you cannot find the data using the preference ID.
     */
    private void getSummaries(){
        // When no path is stored, the summary shows the external storage root.
        setSummaryPreference(Constants.PREF_PROJECTS_PATH, Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Set the click listeners of the preferences that respond to an action.
     */
    private void preferenceOnClicks() {
        findPreference(Constants.PREF_APP_THEME).setOnPreferenceClickListener(new ThemePreferenceClickListener());
        findPreference(Constants.PREF_PROJECTS_PATH).setOnPreferenceClickListener(new ProjectsPathClickListener());
        findPreference(Constants.PREF_OPEN_SOURCE_LICENSES).setOnPreferenceClickListener(new LicensesClickListener());
    }

    /**
     * Dialog listing the libraries used.
     */
    private void dialogLibraries(){
        final AlertDialog.Builder libraryBuilder = new AlertDialog.Builder(getActivity(),Utils.getThemeForDialog());
        final String[] libraries = new String[]{
                "Material Color Picker Dialog"
        };

        // The position clicked becomes the option passed to dialogViewLicense, so these entries
        // and its switch cases must stay in the same order.
        libraryBuilder.setItems(libraries, new LibraryItemClickListener());

        libraryBuilder.show();
    }

    /**
     * View a library license or your respective URL.
     * @param option The library option you want to see.
     */
    private void dialogViewLicense(int option){
        String title = null, filename = null;
        String message = "";

        // An option with no case leaves title and filename null.
        switch (option){
            case 0:
                title = getResources().getString(R.string.license_material_color_picker_dialog);
                filename = "license_material_color_picker_dialog.txt";
                break;
        }

        // If the asset can't be read, the message stays empty and the dialog is still shown.
        try { message = FileUtils.readFileFromAssets(filename); }
        catch (IOException e){}

        final AlertDialog.Builder customBuilder = new AlertDialog.Builder(getActivity(),Utils.getThemeForDialog());

        customBuilder.setTitle(title);
        customBuilder.setMessage(message);

        customBuilder.setPositiveButton(getResources().getString(R.string.access_page_library),
                new OpenLicenseUrlClickListener(option));
        customBuilder.setNegativeButton(getResources().getString(R.string.button_cancel),
                new CloseClickListener());

        customBuilder.show();
    }

    /**
     * Action to do when the theme screen preference is clicked.
     */
    class ThemePreferenceClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DialogFragment selectTheme = new SelectThemeDialogFragment();

            selectTheme.show(getFragmentManager(), "dialog_app_theme");

            // Returning true marks the click as handled.
            return true;
        }
    }

    /**
     * Action to do when the project path preference is clicked.
     */
    class ProjectsPathClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent projectsPath = new Intent(getActivity(), DefaultProjectManagerActivity.class);
            startActivity(projectsPath);
            // Runs right after startActivity so the slide-up transition applies to this launch.
            AnimationUtils.loadActivityTransitionAnimationSlideUpBottom(getActivity());

            return true;
        }
    }

    /**
     * Action to do when the Licenses screen preference is clicked.
     */
    class LicensesClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            dialogLibraries();
            return true;
        }
    }

    /**
     * Action to do when the user clicks on one of the library names shown in the dialog.
     */
    class LibraryItemClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The license dialog is built and shown before this list dialog is dismissed. Each is
            // a separate dialog, so dismissing this one doesn't close the new one.
            dialogViewLicense(which);
            dialog.dismiss();
        }
    }

    /**
     * Action to do when the OK button is clicked in {@link com.valriza.aidestudio.fragments.SettingsFragment#dialogViewLicense}.
     */
    class OpenLicenseUrlClickListener implements DialogInterface.OnClickListener {
        private final int licenseOption;
        OpenLicenseUrlClickListener(int licenseOption) { this.licenseOption = licenseOption; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String url = null;

            // licenseOption uses the same index as the libraries list. Case 0 is the only entry,
            // and any other value leaves url null.
            switch (licenseOption){
                case 0:
                    url = "https://github.com/Pes8/android-material-color-picker-dialog";
                    break;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            dialog.dismiss();
        }
    }

    /**
     * Action to do when the Cancel button is clicked in {@link com.valriza.aidestudio.fragments.SettingsFragment#dialogViewLicense}.
     */
    class CloseClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
