/*
 * Robolectric tests of project creation. The form writes a project from the asset templates, with
 * options for AppCompat, AndroidX, the startup fix, custom theme colours and project type; it
 * refuses bad input and can open the result in the IDE. Further tests cover the colour picker
 * screen that stores theme colours in shared preferences, the demo preview dialog, and adding an
 * activity to an existing project. form() fills every required field except the name with fixed
 * values, so each test only sets what it varies. assertNoTokens then walks the written tree to
 * check that no template token was left behind.
 */
package com.valriza.aidestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.valriza.aidestudio.activities.CreateActivity;
import com.valriza.aidestudio.activities.CreateProjectActivity;
import com.valriza.aidestudio.activities.CustomThemeDialogActivity;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Create a project from the templates, its theme colours, its demo, create an activity. */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectTest {

    /**
     * Fresh folder for each test. setUp turns it into the projects folder, so a project named X is
     * written to projects/X.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File projects;

    @Before
    public void setUp() {
        projects = Screens.useProjectsPath(folder.getRoot());
    }

    /**
     * Fills package com.example.app with compile 28, min 16 and target 27, the exact values the
     * basic test finds in build.gradle. An empty name is passed through unchanged, so the refusal
     * test can use it.
     */
    private CreateProjectActivity form(String name) {
        CreateProjectActivity activity = Robolectric.buildActivity(CreateProjectActivity.class).setup().get();
        type(activity, R.id.edCreateProject_ProjectName, name);
        type(activity, R.id.edCreateProject_PackageName, "com.example.app");
        type(activity, R.id.edCreateProject_CompileSdkVersion, "28");
        type(activity, R.id.edCreateProject_MinSdkVersion, "16");
        type(activity, R.id.edCreateProject_TargetSdkVersion, "27");
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then calls Screens.idle, as after every simulated touch in these tests, before the
     * next step reads the screen.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    /**
     * Paths are relative to the projects folder and start with the project name.
     */
    private String read(String path) throws Exception {
        return FileUtils.readFile(projects + "/" + path);
    }

    /** What a new user gets: no template token is left in any file of the project. */
    private static void assertNoTokens(File file) throws Exception {
        // Folders are walked recursively, so every file at any depth is checked.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) assertNoTokens(child);
            return;
        }
        String text = FileUtils.readFile(file.getPath());
        // Each file's text is searched for all eight token constants, and a failure message names
        // both the file and the token.
        for (String token : Arrays.asList(Constants.PROJECT_NAME, Constants.PACKAGE_NAME, Constants.ACTIVITY_NAME, Constants.LAYOUT_NAME,
                Constants.COMPILE_SDK_VERSION, Constants.MIN_SDK_VERSION, Constants.TARGET_SDK_VERSION, Constants.VERSION_APPCOMPAT)) {
            assertFalse(file + " holds " + token, text.contains(token));
        }
    }

    @Test
    public void aBasicProjectIsWrittenFromTheTemplates() throws Exception {
        CreateProjectActivity activity = form("MyApp");
        click(activity, R.id.btCreateProject_CreateProject);

        // Without AppCompat the plain Activity template is used, placed in the activities
        // subpackage with class MainActivity and layout activity_main.
        String java = read("MyApp/app/src/main/java/com/example/app/activities/MainActivity.java");
        assertTrue(java.contains("package com.example.app.activities;"));
        assertTrue(java.contains("public class MainActivity extends Activity"));
        assertTrue(java.contains("R.layout.activity_main"));
        assertTrue(new File(projects, "MyApp/app/src/main/res/layout/activity_main.xml").isFile());
        String manifest = read("MyApp" + Constants.MANIFEST_PATH);
        // The manifest keeps the root package and names the activity relative to it.
        assertTrue(manifest.contains("package=\"com.example.app\"") && manifest.contains("android:name=\".activities.MainActivity\""));
        String gradle = read("MyApp/app/build.gradle");
        assertTrue(gradle.contains("compileSdkVersion 28") && gradle.contains("minSdkVersion 16") && gradle.contains("targetSdkVersion 27"));
        // The project name becomes the app_name string.
        assertTrue(read("MyApp" + Constants.STRINGS_PATH).contains("<string name=\"app_name\">MyApp</string>"));
        assertNoTokens(new File(projects, "MyApp"));
        // A successful creation ends the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppCompatRecyclerViewProjectGetsItsClassesAndTheSavedThemeColours() throws Exception {
        // Colours stored beforehand in the project preferences file are what the custom-theme
        // option writes into styles.xml. commit writes them synchronously, so they are in place
        // before the form reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE).edit()
                .putString("colorPrimary", "#123456").putString("colorPrimaryDark", "#012345").putString("colorAccent", "#ABCDEF").commit();
        CreateProjectActivity activity = form("Lists");
        click(activity, R.id.cbCreateProject_SupportAppCompat);
        type(activity, R.id.edCreateProject_AppCompatVersion, "28.0.0");
        // Position 1 of the type spinner, the RecyclerView demo, is selected next.
        click(activity, R.id.cbCreateProject_CustomTheme);
        ((Spinner) activity.findViewById(R.id.spCreateProject_ProjectType)).setSelection(ProjectTypes.RECYCLERVIEW);
        click(activity, R.id.btCreateProject_CreateProject);

        String gradle = read("Lists/app/build.gradle");
        // The typed AppCompat version goes to both support dependencies.
        assertTrue(gradle.contains("com.android.support:appcompat-v7:28.0.0") && gradle.contains("com.android.support:recyclerview-v7:28.0.0"));
        // The demo's adapter and model land in the adapters and models subpackages of the app
        // package, and their package lines are rewritten to match.
        assertTrue(read("Lists/app/src/main/java/com/example/app/adapters/ItemAdapter.java").contains("package com.example.app.adapters;"));
        assertTrue(read("Lists/app/src/main/java/com/example/app/models/Item.java").contains("package com.example.app.models;"));
        assertTrue(read("Lists/app/src/main/java/com/example/app/activities/MainActivity.java").contains("new ItemAdapter(items)"));
        String styles = read("Lists" + Constants.STYLES_PATH);
        assertTrue(styles.contains("Theme.AppCompat.Light.DarkActionBar\">"));
        assertTrue(styles.contains("<item name=\"colorPrimary\">#123456</item>") && styles.contains("<item name=\"colorPrimaryDark\">#012345</item>")
                && styles.contains("<item name=\"colorAccent\">#ABCDEF</item>"));
        assertNoTokens(new File(projects, "Lists"));
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
        // The typed AppCompat version is also saved in the project preferences.
        assertEquals("28.0.0", prefs.getString(Constants.PREFS_PROJECT_APPCOMPAT_VERSION, ""));
    }

    @Test
    public void androidXReplacesTheSupportLibraryAndTheStartupFixOnlyGoesToSupportProjects() throws Exception {
        CreateProjectActivity activity = form("WithX");
        click(activity, R.id.cbCreateProject_SupportAppCompat);
        // The startup-fix box is ticked before AndroidX. Checking AndroidX then disables it, and
        // the project gets neither support nor arch runtime dependencies.
        click(activity, R.id.cbCreateProject_FixStartupError);
        click(activity, R.id.cbCreateProject_UseAndroidX);
        assertFalse(activity.findViewById(R.id.cbCreateProject_FixStartupError).isEnabled());
        click(activity, R.id.btCreateProject_CreateProject);
        String gradle = read("WithX/app/build.gradle");
        // AndroidX brings in androidx appcompat 1.0.2, and the template's AppCompatActivity import
        // is switched to it.
        assertTrue(gradle.contains("implementation 'androidx.appcompat:appcompat:1.0.2'"));
        assertFalse(gradle.contains("com.android.support") || gradle.contains("android.arch.core:runtime"));
        assertTrue(read("WithX/app/src/main/java/com/example/app/activities/MainActivity.java").contains("import androidx.appcompat.app.AppCompatActivity;"));
        assertNoTokens(new File(projects, "WithX"));

        // In this second form, after one click on the AndroidX box and the version 27.1.1, the
        // build uses the support library and puts the forced arch runtime right after the libs
        // fileTree line.
        activity = form("WithFix");
        click(activity, R.id.cbCreateProject_UseAndroidX);
        type(activity, R.id.edCreateProject_AppCompatVersion, "27.1.1");
        click(activity, R.id.btCreateProject_CreateProject);
        gradle = read("WithFix/app/build.gradle");
        assertTrue(gradle.contains("implementation fileTree(dir: 'libs', include: ['*.jar'])\n    implementation ('android.arch.core:runtime:1.1.1') {\n        force = true\n    }"));
        assertTrue(gradle.contains("com.android.support:appcompat-v7:27.1.1"));
    }

    @Test
    public void emptyFieldsAndAnExistingNameAreRefused() throws Exception {
        // An empty name gives the empty-fields toast, and nothing is written into projects.
        CreateProjectActivity activity = form("");
        click(activity, R.id.btCreateProject_CreateProject);
        assertEquals(activity.getString(R.string.error_toast_project_fields_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, projects.list().length);

        // An existing folder name gives the exists toast, leaves that folder empty and keeps the
        // form open.
        new File(projects, "Taken").mkdir();
        activity = form("Taken");
        click(activity, R.id.btCreateProject_CreateProject);
        assertEquals(activity.getString(R.string.error_toast_project_name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(projects, "Taken").list().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNewProjectOpensInTheIdeWhenSetOrTheErrorShows() throws Exception {
        // With open-on-create set and no IDE installed, creation ends in the open-file error
        // dialog.
        Utils.setPreferenceValue(Constants.PREF_OPEN_PROJECT_WHEN_CREATING, true);
        CreateProjectActivity activity = form("NoIde");
        click(activity, R.id.btCreateProject_CreateProject);
        assertEquals(activity.getString(R.string.error_dialog_open_file_error), ((android.widget.TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString());

        // Once installIde has run, the started intent targets that component, and its data is the
        // path to the new main activity's source.
        ComponentName ide = Screens.installIde();
        activity = form("Opened");
        click(activity, R.id.btCreateProject_CreateProject);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ide, started.getComponent());
        assertEquals(projects + "/Opened/app/src/main/java/com/example/app/activities/MainActivity.java", started.getData().toString());
    }

    @Test
    public void theColourPickerRecoloursThePreviewAndSaveStoresTheColours() {
        CustomThemeDialogActivity activity = Robolectric.buildActivity(CustomThemeDialogActivity.class).setup().get();
        click(activity, R.id.btCustomTheme_ColorPrimary);
        // Children 1 to 3 of the picker are the red, green and blue bars, and child 4 confirms.
        // Setting 0x12, 0x34 and 0x56 gives the opaque colour 0xFF123456.
        ViewGroup picker = (ViewGroup) ((ViewGroup) Screens.latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) picker.getChildAt(1)).setProgress(0x12);
        ((SeekBar) picker.getChildAt(2)).setProgress(0x34);
        ((SeekBar) picker.getChildAt(3)).setProgress(0x56);
        ((Button) picker.getChildAt(4)).performClick();
        Screens.idle();
        // Confirming closes the picker dialog.
        assertNull(Screens.latestDialog());
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.tvCustomTheme_ViewColorPrimary).getBackground()).getColor());

        click(activity, R.id.btCustomTheme_SaveColors);
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_FILE_PROJECT, Context.MODE_PRIVATE);
        // Only the primary colour was changed, so the other two are saved with their defaults,
        // #1B5E20 and #43A047.
        assertEquals("#123456", prefs.getString("colorPrimary", null));
        assertEquals("#1B5E20", prefs.getString("colorPrimaryDark", null));
        assertEquals("#43A047", prefs.getString("colorAccent", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // With the preferences cleared, Cancel finishes the screen without storing any colour.
        prefs.edit().clear().commit();
        activity = Robolectric.buildActivity(CustomThemeDialogActivity.class).setup().get();
        click(activity, R.id.btCustomTheme_Cancel);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("colorPrimary"));
    }

    @Test
    public void theDemoDialogShowsThePictureOfTheTypeAndTheStartupNoteOpens() throws Exception {
        CreateProjectActivity activity = form("Demo");
        // Position 2 of the type spinner is the AdMob demo, and its preview picture is checked by
        // resource id.
        click(activity, R.id.cbCreateProject_SupportAppCompat);
        ((Spinner) activity.findViewById(R.id.spCreateProject_ProjectType)).setSelection(ProjectTypes.ADMOB);
        click(activity, R.id.ibCreateProject_ViewProjectDemo);
        ImageView picture = Screens.latestDialog().findViewById(R.id.ivDemoProjectViewer_Image);
        assertEquals(R.drawable.img_demo_admob_activity, shadowOf(picture.getDrawable()).getCreatedFromResId());
        Screens.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);

        // The information button beside the startup fix opens a note titled "Startup error".
        click(activity, R.id.ibCreateProject_FixStartupErrorInformation);
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("Startup error"));

        type(activity, R.id.edCreateProject_AppCompatVersion, "28.0.0");
        click(activity, R.id.btCreateProject_CreateProject);
        // The AdMob type adds the play-services ads dependency.
        assertTrue(read("Demo/app/build.gradle").contains("play-services-ads"));
        assertNoTokens(new File(projects, "Demo"));
    }

    @Test
    public void anActivityIsAddedToAProjectWithItsLayoutAndManifestEntry() throws Exception {
        // A project made through the form is the host. ui is a new subfolder of its app package
        // and is passed as classPath.
        click(form("Host"), R.id.btCreateProject_CreateProject);
        String projectPath = projects + "/Host";
        File uiFolder = new File(projectPath + "/app/src/main/java/com/example/app/ui");
        uiFolder.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class)
                .putExtra("projectPath", projectPath).putExtra("classPath", uiFolder.getPath());

        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        type(activity, R.id.edCreateAct_ActivityName, "SecondActivity");
        type(activity, R.id.edCreateAct_LayoutName, "activity_second");
        // Without a label the form is refused with the empty-fields toast.
        click(activity, R.id.btCreatAct_CreateActivity);
        assertEquals(activity.getString(R.string.error_toast_empty_fields), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edCreateAct_Label, "Second");
        click(activity, R.id.btCreatAct_CreateActivity);

        // The package comes from the class folder's place under java. The root package's R import
        // is inserted right after the Bundle import.
        String java = FileUtils.readFile(uiFolder + "/SecondActivity.java");
        assertTrue(java.contains("package com.example.app.ui;"));
        assertTrue(java.contains("import android.os.Bundle;\nimport com.example.app.R;"));
        assertTrue(java.contains("R.layout.activity_second"));
        assertTrue(new File(projectPath + "/app/src/main/res/layout/activity_second.xml").isFile());
        String manifest = FileUtils.readFile(projectPath + Constants.MANIFEST_PATH);
        // The new activity element is added last inside application, named relative to the root
        // package.
        assertTrue(manifest.contains("        <activity\n            android:name=\".ui.SecondActivity\"\n            android:label=\"Second\"/>\n    </application>"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Each name is checked against what exists: a taken class name is refused first, then a
        // taken layout name, each with its own toast.
        activity = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        type(activity, R.id.edCreateAct_ActivityName, "SecondActivity");
        type(activity, R.id.edCreateAct_LayoutName, "activity_other");
        type(activity, R.id.edCreateAct_Label, "Other");
        click(activity, R.id.btCreatAct_CreateActivity);
        assertEquals(activity.getString(R.string.error_toast_activity_exists), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edCreateAct_ActivityName, "OtherActivity");
        type(activity, R.id.edCreateAct_LayoutName, "activity_second");
        click(activity, R.id.btCreatAct_CreateActivity);
        assertEquals(activity.getString(R.string.error_toast_layout_exists), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edCreateAct_LayoutName, "activity_other");
        // Ticking AppCompat and choosing position 1 of the library spinner gives the AndroidX
        // AppCompatActivity import.
        click(activity, R.id.cbCreateAct_SupportAppCompat);
        ((Spinner) activity.findViewById(R.id.spCreateAct_AppCompatLibType)).setSelection(1);
        click(activity, R.id.btCreatAct_CreateActivity);
        java = FileUtils.readFile(uiFolder + "/OtherActivity.java");
        assertTrue(java.contains("import androidx.appcompat.app.AppCompatActivity;\nimport com.example.app.R;"));
        assertNotEquals(-1, FileUtils.readFile(projectPath + Constants.MANIFEST_PATH).indexOf(".ui.OtherActivity"));

        // With AppCompat still checked and AndroidX: the package is the folder below app/src/main/java,
        // the manifest's own package included
        for (String packageName : Arrays.asList("com.example.app", "com.example.calendar", "org.legend.app", "com.javalab.app")) {
            File classFolder = new File(projectPath + "/app/src/main/java/" + packageName.replace('.', '/'));
            classFolder.mkdirs();
            // putExtra changes the same intent object, so classPath stays changed until it is
            // reset for the last step.
            activity = Robolectric.buildActivity(CreateActivity.class, intent.putExtra("classPath", classFolder.getPath())).setup().get();
            type(activity, R.id.edCreateAct_ActivityName, "QuestActivity");
            // Layout names differ for each package; otherwise an earlier layout name would be
            // refused as existing.
            type(activity, R.id.edCreateAct_LayoutName, "activity_" + packageName.replace('.', '_'));
            type(activity, R.id.edCreateAct_Label, "Quest");
            ((Spinner) activity.findViewById(R.id.spCreateAct_AppCompatLibType)).setSelection(1);
            click(activity, R.id.btCreatAct_CreateActivity);
            java = FileUtils.readFile(classFolder + "/QuestActivity.java");
            assertTrue(java, java.startsWith("package " + packageName + ";") && java.contains("import androidx.appcompat.app.AppCompatActivity;"));
            // For the manifest's own package the name starts with a dot. For any other package it
            // is fully qualified, for example org.legend.app.QuestActivity.
            String entry = "android:name=\"" + (packageName.equals("com.example.app") ? "" : packageName) + ".QuestActivity\"";
            assertTrue(entry, FileUtils.readFile(projectPath + Constants.MANIFEST_PATH).contains(entry));
        }

        // A manifest without a package attribute ends in the error toast, and nothing is written
        FileUtils.writeFile(projectPath + Constants.MANIFEST_PATH, "<manifest>\n    <application>\n    </application>\n</manifest>\n");
        activity = Robolectric.buildActivity(CreateActivity.class, intent.putExtra("classPath", uiFolder.getPath())).setup().get();
        type(activity, R.id.edCreateAct_ActivityName, "ThirdActivity");
        type(activity, R.id.edCreateAct_LayoutName, "activity_third");
        type(activity, R.id.edCreateAct_Label, "Third");
        click(activity, R.id.btCreatAct_CreateActivity);
        // getString with an empty argument gives the start of the message, so only that prefix is
        // compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_toast_exception_error_create_files, "")));
        assertFalse(new File(uiFolder, "ThirdActivity.java").exists());
    }

    @Test
    public void aMissingTemplateReadsAsNoText() throws Exception {
        // readFileFromAssets returns an empty string for a missing asset rather than throwing.
        assertEquals("", FileUtils.readFileFromAssets("create_activity/missing.java"));
    }

    /** Positions of the project type spinner. */
    private static final class ProjectTypes {
        static final int RECYCLERVIEW = 1;
        static final int ADMOB = 2;
    }
}
