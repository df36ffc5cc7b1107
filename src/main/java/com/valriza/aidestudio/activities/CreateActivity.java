/*
 * Adds a new activity to an Android project on disk, shown as a dialog-styled screen. It registers
 * the activity in the project's manifest, writes a Java source file built from an asset template,
 * and writes a layout XML copied from another asset. onCreate reads projectPath and classPath from
 * the intent extras and restores the AppCompat checkbox from shared preferences. btAction
 * validates the input, then calls androidManifest, activityCreator and layoutCreator in that
 * order. androidManifest must run first because it sets the package fields that activityCreator
 * reads.
 */
package com.valriza.aidestudio.activities;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.io.IOException;

public class CreateActivity extends AppCompatActivity {
    private TextInputEditText edActivityName, edLayoutName, edLabel;
    private CheckBox cbSupportAppCompat;
    private Spinner spAppCompatLibType;

    private String projectPath, classPath;
    /**
     * Filled in by androidManifest and read by activityCreator, so they only hold values for the
     * current create action after androidManifest has run.
     */
    private String importPackageR, getPackageManifest, getPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        Utils.setThemeDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        setFinishOnTouchOutside(false);

        edActivityName = findViewById(R.id.edCreateAct_ActivityName);
        edLayoutName = findViewById(R.id.edCreateAct_LayoutName);
        edLabel = findViewById(R.id.edCreateAct_Label);
        cbSupportAppCompat = findViewById(R.id.cbCreateAct_SupportAppCompat);
        spAppCompatLibType = findViewById(R.id.spCreateAct_AppCompatLibType);
        // Position 0 is the Support Library and position 1 is AndroidX; activityCreator tests for
        // position 1 to switch imports, so the order of this array matters.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Support Library", "AndroidX"});
        spAppCompatLibType.setAdapter(adapter);

        // Same preferences file and key as saveSupportAppCompat; the default of false means a
        // first run starts unchecked with the spinner disabled.
        SharedPreferences prefs = getSharedPreferences("CreateActivity", Context.MODE_PRIVATE);
        boolean isCheck = prefs.getBoolean("supportAppCompat", false);

        if (isCheck == true) {
            cbSupportAppCompat.setChecked(true);
            spAppCompatLibType.setEnabled(true);
        } else {
            cbSupportAppCompat.setChecked(false);
            spAppCompatLibType.setEnabled(false);
        }
        cbSupportAppCompat.setOnClickListener(new AppCompatCheckListener());

        Bundle extras = getIntent().getExtras();
        projectPath = extras.getString("projectPath");
        classPath = extras.getString("classPath");
    }

    /**
     * Shared click handler for both buttons, dispatched by view id. Both target paths are built
     * before the switch, e.g. classPath ".../com/ex/ui" and name "Main" give
     * ".../com/ex/ui/Main.java".
     */
    public void btAction(View v) {
        String activityName = edActivityName.getText().toString();
        String layoutName = edLayoutName.getText().toString();
        String label = edLabel.getText().toString();
        File fileActivity = new File(classPath + "/" + activityName + ".java");
        File fileLayout = new File(projectPath + Constants.LAYOUT_PATH + layoutName + ".xml");

        switch (v.getId()) {
            case R.id.btCreateAct_Cancel:
                finish();
                break;
            case R.id.btCreatAct_CreateActivity:
                // Saved before validation, so the checkbox choice is remembered even when the
                // fields are rejected.
                saveSupportAppCompat(cbSupportAppCompat.isChecked());
                if (activityName.isEmpty() || layoutName.isEmpty() || label.isEmpty()) {
                    Utils.showToast(getResources().getString(R.string.error_toast_empty_fields));
                } else {
                    // The combined case is tested first so each duplicate gets its own message.
                    if (fileActivity.exists() && fileLayout.exists()) {
                        Utils.showToast(getResources().getString(R.string.error_toast_activity_and_layout_exists));
                    } else if (fileActivity.exists()) {
                        Utils.showToast(getResources().getString(R.string.error_toast_activity_exists));
                    } else if (fileLayout.exists()) {
                        Utils.showToast(getResources().getString(R.string.error_toast_layout_exists));
                    } else {
                        try {
                            // The manifest is written first, so if activityCreator or
                            // layoutCreator throws, the manifest change is already on disk when
                            // the error toast shows.
                            androidManifest(activityName, label);
                            activityCreator(activityName, layoutName);
                            layoutCreator(layoutName);
                            Utils.showToast(String.format(getResources().getString(R.string.success_toast_activity_created_successfully), activityName));
                            setResult(RESULT_OK);
                            finish();

                        } catch (IOException | RuntimeException exception) {
                            exception.printStackTrace();
                            Utils.showLongToast(getResources().getString(R.string.error_toast_exception_error_create_files, exception));
                            finish();
                        }
                    }
                }
                break;
        }
    }

    private void androidManifest(String activityName, String label) throws IOException {
        File file = new File(projectPath + Constants.MANIFEST_PATH);
        String data = FileUtils.readFile(file.toString());
        // Takes the first package="..." value in the manifest. If the attribute is absent, index 1
        // does not exist and the ArrayIndexOutOfBoundsException ends in the error toast.
        getPackageManifest = data.split("package=\"")[1].split("\"")[0];
        // Package of the target class: the class path below app/src/main/java, with dots
        getPackage = classPath.substring((projectPath + Constants.MAIN_JAVA_PATH).length()).replace("/", ".");
        // Starts with a newline so it can be appended right after an existing import line;
        // manifest package "com.ex" gives "\nimport com.ex.R;".
        importPackageR = new StringBuffer()
                .append("\n")
                .append("import " + getPackageManifest)
                .append(".R;").toString();

        // %n yields platform newlines, and the two %s slots take the name and label. The block
        // replaces the closing application line, so the new activity becomes the last child and
        // the closing tag is rewritten with four-space indent.
        String activityCompat = new StringBuffer()
                .append(strSpace(8) + "<activity%n")
                .append(strSpace(12) + "android:name=\"%s\"%n")
                .append(strSpace(12))
                .append("android:label=\"%s\"/>%n")
                .append(strSpace(4))
                .append("</application>").toString();

        // Lines are split on "\n" and rejoined with System.lineSeparator(). Every line containing
        // </application> is replaced whole, including any other text on it.
        String[] split = data.split("\n");
        String newData = "";

        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (s.contains("</application>")) {
                if (!getPackage.equals(getPackageManifest)) {
                    // Subpackage of the manifest package: with manifest "com.ex" and class package
                    // "com.ex.ui", the split gives ["", ".ui"], so the name becomes ".ui.Main".
                    // split treats the manifest package as a regular expression.
                    if (getPackage.startsWith(getPackageManifest + ".")) {
                        String splitPath = getPackage.split(getPackageManifest)[1];
                        newData += String.format(activityCompat, splitPath + "." + activityName, label) + System.lineSeparator();
                    } else {
                        // Unrelated package: the fully qualified name, e.g. "org.other.Main", is
                        // written.
                        newData += String.format(activityCompat, getPackage + "." + activityName, label) + System.lineSeparator();
                    }
                } else {
                    // Same package as the manifest: the short form ".Main" is written.
                    newData += String.format(activityCompat, "." + activityName, label) + System.lineSeparator();
                }
            } else {
                newData += split[i] + System.lineSeparator();
            }
        }
        FileUtils.writeFile(file.toString(), newData);
    }

    /**
     * Picks the template by checkbox state, substitutes the activity name, layout name and package
     * placeholders, and writes the result to classPath/activityName.java.
     */
    private void activityCreator(String activityName, String layoutName) throws IOException {
        String data;

        if (cbSupportAppCompat.isChecked() == true) {
            data = FileUtils.readFileFromAssets(Constants.APPCOMPATACTIVITY_ASSETS);
        } else {
            data = FileUtils.readFileFromAssets(Constants.ACTIVITY_ASSETS);
        }

        String newData = data
                .replace(Constants.ACTIVITY_NAME, activityName)
                .replace(Constants.LAYOUT_NAME, layoutName)
                .replace(Constants.PACKAGE_NAME, getPackage);

        // When the class package differs from the manifest package, R is not in scope, so an
        // import of R is inserted after the AppCompatActivity or Bundle import line. In the same
        // package R resolves without an import.
        if (!getPackage.equals(getPackageManifest)) {
            if (cbSupportAppCompat.isChecked()) {
                String importR = newData.replace("app.AppCompatActivity;", "app.AppCompatActivity;" + importPackageR);
                String repAndroidxAppCompat = importR;

                // The AndroidX rewrite runs after the R import is inserted; that insertion matches
                // "app.AppCompatActivity;", which both import names end with.
                if (spAppCompatLibType.getSelectedItemPosition() == 1) {
                    repAndroidxAppCompat = importR.replace("android.support.v7.app.AppCompatActivity", "androidx.appcompat.app.AppCompatActivity");
                }

                FileUtils.writeFile(classPath + "/" + activityName + ".java", repAndroidxAppCompat);
            } else {
                String importR = newData.replace("Bundle;", "Bundle;" + importPackageR);

                FileUtils.writeFile(classPath + "/" + activityName + ".java", importR);
            }
        } else {
            if (cbSupportAppCompat.isChecked() && spAppCompatLibType.getSelectedItemPosition() == 1) {
                newData = newData.replace("android.support.v7.app.AppCompatActivity", "androidx.appcompat.app.AppCompatActivity");
            }
            FileUtils.writeFile(classPath + "/" + activityName + ".java", newData);
        }
    }

    /**
     * The layout template is copied unchanged; only the file name comes from the user.
     */
    private void layoutCreator(String layoutName) throws IOException {
        String data = FileUtils.readFileFromAssets(Constants.LAYOUT_ASSETS);
        FileUtils.writeFile(projectPath + Constants.LAYOUT_PATH + layoutName + ".xml", data);
    }

    private void saveSupportAppCompat(boolean isChecked) {
        SharedPreferences prefs = getSharedPreferences("CreateActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("supportAppCompat", isChecked);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Builds a string of n spaces for manifest indentation; n of 0 or less gives an empty string.
     */
    private String strSpace(int n) {
        String space = "";

        for (int i = 0; i < n; i++) {
            space += " ";
        }
        return space;
    }


    /**
     * Keeps the library spinner enabled only while the AppCompat box is checked, matching the
     * state set in onCreate.
     */
    class AppCompatCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (cbSupportAppCompat.isChecked()) {
                spAppCompatLibType.setEnabled(true);
            } else {
                spAppCompatLibType.setEnabled(false);
            }
        }
    }
}
