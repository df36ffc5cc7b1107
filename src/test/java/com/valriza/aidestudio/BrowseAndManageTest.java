/*
 * Robolectric tests of the project list, the project file browser, opening files in an external
 * IDE, the permission editor, the long-press project operations and the main menu. Before each
 * test, setUp builds a temporary projects folder holding one project, Alpha, with package
 * com.example.alpha, an app name of "Alpha App", two Java classes and one layout. The private
 * helpers chain the screens the way a user does. main() starts the project list; tapping a project
 * yields the intent that builds the browser; tapping the manifest in the browser yields the intent
 * for the permission screen. Dialog choices act on the latest dialog shown, so each helper must
 * run after the dialog it acts on has appeared.
 */
package com.valriza.aidestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valriza.aidestudio.activities.ClassManagerActivity;
import com.valriza.aidestudio.activities.PermissionActivity;
import com.valriza.aidestudio.activities.ProjectManagerActivity;
import com.valriza.aidestudio.models.Permission;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Search, browse, open in the IDE, permissions, project operations, main menu. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndManageTest {

    /**
     * JUnit makes a fresh temporary folder before each test and deletes it afterwards, so projects
     * written by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Projects folder returned by Screens.useProjectsPath for the temporary root. The tests create
     * projects directly inside it and expect renamed folders to land there too.
     */
    private File projects;
    /**
     * The Alpha project that every test acts on. Its tree is checked on disk after renames and
     * deletes.
     */
    private File project;

    @Before
    public void setUp() throws Exception {
        projects = Screens.useProjectsPath(folder.getRoot());
        project = Screens.makeProject(projects, "Alpha", "com.example.alpha");
        // These folders exist before anything is written into them. assets stays empty but must
        // exist, because the browser test expects it among the listed folders.
        new File(project, "app/src/main/res/values").mkdirs();
        new File(project, "app/src/main/res/layout").mkdirs();
        new File(project, "app/src/main/assets").mkdirs();
        new File(project, "app/src/main/java/com/example/alpha").mkdirs();
        // "Alpha App" is the value the information dialog has to show as the app name.
        FileUtils.writeFile(project + Constants.STRINGS_PATH, "<resources>\n    <string name=\"app_name\">Alpha App</string>\n</resources>\n");
        // Two classes and one layout give the counts 2 and 1 that the information test checks.
        FileUtils.writeFile(project + "/app/src/main/java/com/example/alpha/Main.java", "class Main {}\n");
        FileUtils.writeFile(project + "/app/src/main/java/com/example/alpha/Second.java", "class Second {}\n");
        FileUtils.writeFile(project + "/app/src/main/res/layout/main.xml", "<LinearLayout />\n");
    }

    /**
     * Builds the project list with setup(), which runs it through create, start, resume and
     * visible, then calls Screens.idle before any caller touches the screen.
     */
    private ProjectManagerActivity main() {
        ProjectManagerActivity activity = Robolectric.buildActivity(ProjectManagerActivity.class).setup().get();
        Screens.idle();
        return activity;
    }

    /**
     * Finds the row by its shown name, so the index follows the list's current order and filter. A
     * name that is not shown gives -1 from indexOf.
     */
    private static void tap(RecyclerView list, String name) {
        Screens.item(list, Screens.names(list).indexOf(name)).performClick();
        Screens.idle();
    }

    /**
     * Clicks the entry at position in the latest AlertDialog's list. For the long-press menu in
     * these tests, 0 is information, 1 is rename and 2 is delete; the id passed is simply the
     * position.
     */
    private static void chooseItem(int position) {
        ListView items = ((AlertDialog) Screens.latestDialog()).getListView();
        items.performItemClick(null, position, position);
        Screens.idle();
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndADeleteUpdatesBothLists() throws Exception {
        // alphabet also matches ALPHA when case is ignored and Gamma does not, so the filtered
        // list should hold Alpha and alphabet.
        Screens.makeProject(projects, "alphabet", "com.example.b");
        Screens.makeProject(projects, "Gamma", "com.example.g");
        ProjectManagerActivity activity = main();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search_project).getActionView();
        RecyclerView list = activity.findViewById(R.id.rvProjectManager_ListProjects);

        // With submit false, setQuery only changes the text and fires the text-change listener, so
        // the list must filter while typing rather than on submit.
        search.setQuery("ALPHA", false);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Alpha", "alphabet"), Screens.names(list));
        // Deletes Alpha, the first row, while the filter is active. The later empty query shows
        // that it also left the full list.
        longPressAlpha(activity, 2);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The success toast marks the end of the delete, so the list is read only after it
        // appears.
        Screens.waitFor(() -> activity.getString(R.string.success_toast_project_delected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("alphabet"), Screens.names(list));
        // A query that matches nothing leaves no rows and shows the empty-list text in place of
        // the list.
        search.setQuery("zzz", false);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvProjectManager_EmptyRecyclerView).getVisibility());
        // Clearing the query restores the full list without Alpha. alphabet comes before Gamma, so
        // the order ignores case; a case-sensitive order would put 'G' (71) before 'a' (97).
        search.setQuery("", false);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("alphabet", "Gamma"), Screens.names(list));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void theBrowserStartsInAppSrcMainListsFoldersFirstAndGoesUp() {
        FileUtils.createFolder(project + "/app/src/main/res/drawable");
        ProjectManagerActivity mainScreen = main();
        // Tapping a project starts the browser. Robolectric only records the started intent, so
        // that intent is reused to build the browser screen.
        tap((RecyclerView) mainScreen.findViewById(R.id.rvProjectManager_ListProjects), "Alpha");
        Intent browse = shadowOf(mainScreen).getNextStartedActivity();
        ActivityController<ClassManagerActivity> controller = Robolectric.buildActivity(ClassManagerActivity.class, browse).setup();
        ClassManagerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rvClassManager_FolderList);
        // With the default navigation mode the browser opens at app/src/main. Folders are listed
        // before files, so AndroidManifest.xml comes last.
        assertEquals(Arrays.asList("assets", "java", "res", "AndroidManifest.xml"), Screens.names(list));
        // The create-activity button and its label are hidden in the start folder.
        assertEquals(Arrays.asList(false, false), createActivityShown(activity));

        // Below the start folder a "..." row comes first and leads up one level. The button is
        // still hidden at java itself.
        tap(list, "java");
        assertEquals(Arrays.asList("...", "com"), Screens.names(list));
        assertEquals(Arrays.asList(false, false), createActivityShown(activity));
        // At java/com/example both the button and its label are shown.
        tap(list, "com");
        tap(list, "example");
        assertEquals(Arrays.asList(true, true), createActivityShown(activity));
        // "..." goes up to java/com. The two Back presses then return to java and to app/src/main,
        // and one more Back from the start folder finishes the screen.
        tap(list, "...");
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(Arrays.asList("assets", "java", "res", "AndroidManifest.xml"), Screens.names(list));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With the navigation-mode preference set, the same intent opens at the project root,
        // listing the app folder before the two Gradle files.
        Utils.setPreferenceValue(Constants.PREF_NAVIGATION_MODE, true);
        activity = Robolectric.buildActivity(ClassManagerActivity.class, browse).setup().get();
        assertEquals(Arrays.asList("app", "build.gradle", "settings.gradle"), Screens.names((RecyclerView) activity.findViewById(R.id.rvClassManager_FolderList)));
    }

    /** Whether the create-activity button and its word are on screen. */
    private static List<Boolean> createActivityShown(ClassManagerActivity activity) {
        // isShown is true only when the view and every ancestor are visible. The second value
        // looks the label up among all texts under the window.
        return Arrays.asList(activity.findViewById(R.id.fabClassManager_CreateActivity).isShown(),
                Screens.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.button_create_activity)));
    }

    /**
     * Opens the browser directly with only the projectPath extra, skipping the project list, then
     * taps each named folder in turn, starting from the default start folder.
     */
    private ClassManagerActivity browseTo(String... folders) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassManagerActivity.class).putExtra("projectPath", project.getPath());
        ClassManagerActivity activity = Robolectric.buildActivity(ClassManagerActivity.class, intent).setup().get();
        for (String name : folders) tap((RecyclerView) activity.findViewById(R.id.rvClassManager_FolderList), name);
        return activity;
    }

    @Test
    public void aJavaFileOpensInTheIdeAfterAOneTimeNotice() throws Exception {
        // Screens.installIde returns the component that an opened file is expected to go to.
        ComponentName ide = Screens.installIde();
        ClassManagerActivity activity = browseTo("java", "com", "example", "alpha");
        RecyclerView list = activity.findViewById(R.id.rvClassManager_FolderList);
        tap(list, "Main.java");
        // The first open shows the notice fragment and starts nothing until the notice is
        // confirmed.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialogOpenFileInfo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ide, opened.getComponent());
        // The file goes to the IDE as the intent data, as an absolute path built from the project
        // folder.
        assertEquals(project + "/app/src/main/java/com/example/alpha/Main.java", opened.getDataString());

        // Checking cbManager_ShowAgain before confirming still opens this file. After that,
        // opening Main.java shows no dialog and goes straight to the IDE.
        tap(list, "Second.java");
        ((CheckBox) Screens.latestDialog().findViewById(R.id.cbManager_ShowAgain)).setChecked(true);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        tap(list, "Main.java");
        assertNull(Screens.latestDialog());
        assertEquals(ide, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutTheIdeAnErrorDialogShowsAndOkClosesIt() {
        // No IDE is installed in this test, so opening a Java file cannot reach one.
        ClassManagerActivity activity = browseTo("java", "com", "example", "alpha");
        tap((RecyclerView) activity.findViewById(R.id.rvClassManager_FolderList), "Main.java");
        // The open-file error appears as an AlertDialog message, and its positive button is what
        // dismisses it.
        AlertDialog error = (AlertDialog) Screens.latestDialog();
        assertEquals(activity.getString(R.string.error_dialog_open_file_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, error.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
    }

    /**
     * Writes the given manifest before anything opens it, taps AndroidManifest.xml in the
     * browser's start folder, and builds the permission screen from the intent that the tap
     * started.
     */
    private PermissionActivity permissions(String manifest) throws Exception {
        FileUtils.writeFile(project + Constants.MANIFEST_PATH, manifest);
        ClassManagerActivity browser = browseTo();
        tap((RecyclerView) browser.findViewById(R.id.rvClassManager_FolderList), "AndroidManifest.xml");
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the permission names from the adapter in adapter order, so rows that are not laid out
     * on screen are counted too.
     */
    private static List<String> listed(PermissionActivity activity) {
        ListView list = activity.findViewById(R.id.lvPermission_PermissionList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void permissionsAreListedAddedOnceAndRemoved() throws Exception {
        PermissionActivity activity = permissions("<manifest package=\"com.example.alpha\">\n"
                + "    <uses-permission android:name=\"android.permission.INTERNET\" />\n"
                + "    <uses-permission android:name=\"android.permission.CAMERA\"/>\n"
                + "    <application android:label=\"Alpha\">\n    </application>\n</manifest>\n");
        // Names are listed without the android.permission prefix, in manifest order.
        assertEquals(Arrays.asList("INTERNET", "CAMERA"), listed(activity));

        activity.findViewById(R.id.fabPermission_AddPermission).performClick();
        Screens.idle();
        List<String> all = Arrays.asList(Permission.permissions);
        ListView choices = ((AlertDialog) Screens.latestDialog()).getListView();
        // Choices are clicked by their index in Permission.permissions. INTERNET is already in the
        // manifest and must not be written a second time.
        for (String name : Arrays.asList("VIBRATE", "INTERNET", "NFC", "WRITE_CALENDAR", "WRITE_SYNC_SETTINGS")) choices.performItemClick(null, all.indexOf(name), 0);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String manifest = FileUtils.readFile(project + Constants.MANIFEST_PATH);
        // Each added line is followed by a blank line, and the last one sits just before the
        // application element, so new entries go directly above it.
        assertTrue(manifest.contains("    <uses-permission android:name=\"android.permission.VIBRATE\"/>\n\n"));
        assertTrue(manifest.contains("    <uses-permission android:name=\"android.permission.WRITE_SYNC_SETTINGS\"/>\n\n    <application android:label=\"Alpha\">\n"));
        // Splitting on a text gives one more part than it has matches. One INTERNET gives two
        // parts, so the count is 1.
        assertEquals(1, manifest.split("permission.INTERNET").length - 1);
        // The first two stay in place, and only the four new permissions are appended.
        assertEquals(Arrays.asList("INTERNET", "CAMERA", "VIBRATE", "NFC", "WRITE_CALENDAR", "WRITE_SYNC_SETTINGS"), listed(activity));

        ListView list = activity.findViewById(R.id.lvPermission_PermissionList);
        // Long-presses row 1, CAMERA, by calling the listener directly. Confirming removes its
        // manifest line, shows "CAMERA removed" and drops the row from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Screens.idle();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(FileUtils.readFile(project + Constants.MANIFEST_PATH).contains("CAMERA"));
        assertEquals("CAMERA removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("INTERNET", "VIBRATE", "NFC", "WRITE_CALENDAR", "WRITE_SYNC_SETTINGS"), listed(activity));
    }

    @Test
    public void aManifestWithoutApplicationIsLeftUntouched() throws Exception {
        // There is no application element to insert before.
        String manifest = "<manifest package=\"com.example.alpha\">\n</manifest>\n";
        PermissionActivity activity = permissions(manifest);
        // Choosing entry 0 and confirming must fail with the adding error toast, leaving the file
        // exactly as it was written.
        activity.findViewById(R.id.fabPermission_AddPermission).performClick();
        Screens.idle();
        ((AlertDialog) Screens.latestDialog()).getListView().performItemClick(null, 0, 0);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_toast_error_while_adding_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(manifest, FileUtils.readFile(project + Constants.MANIFEST_PATH));
    }

    /**
     * Long-presses the first row and picks an operation. Callers must make sure Alpha is the row
     * that sorts first.
     */
    private void longPressAlpha(ProjectManagerActivity activity, int operation) {
        Screens.item((RecyclerView) activity.findViewById(R.id.rvProjectManager_ListProjects), 0).performLongClick();
        Screens.idle();
        chooseItem(operation);
    }

    @Test
    public void informationShowsTheAppNameAndTheClassAndLayoutCounts() {
        ProjectManagerActivity activity = main();
        // Entry 0 is the information dialog. The counts refer to Main.java and Second.java, and to
        // main.xml, all written in setUp.
        longPressAlpha(activity, 0);
        View info = Screens.latestDialog().getWindow().getDecorView();
        assertEquals("Alpha App", ((TextView) info.findViewById(R.id.tvProjectInformation_AppName)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.tvProjectInformation_Classes)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.tvProjectInformation_Layouts)).getText().toString());
    }

    /**
     * Opens rename on Alpha, types the name into the dialog's field and confirms.
     */
    private void rename(ProjectManagerActivity activity, String name) {
        longPressAlpha(activity, 1);
        ((EditText) Screens.latestDialog().findViewById(R.id.edProjectManager_RenameProject)).setText(name);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void renameMovesTheFolderUnlessTheNameIsEmptyOrTaken() {
        new File(projects, "Taken").mkdir();
        ProjectManagerActivity activity = main();
        // An empty name is ignored, and the folder stays where it was.
        rename(activity, "");
        assertTrue(project.exists());
        // A name already used by a folder in projects gives the exists toast, and nothing is
        // moved.
        rename(activity, "Taken");
        assertEquals(activity.getString(R.string.error_toast_project_name_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(project.exists());
        // A free name moves the whole tree, nested files included. The list then shows the new
        // name, sorted before Taken.
        rename(activity, "Renamed");
        assertFalse(project.exists());
        assertTrue(new File(projects, "Renamed/app/src/main/java/com/example/alpha/Main.java").exists());
        assertEquals(Arrays.asList("Renamed", "Taken"), Screens.names((RecyclerView) activity.findViewById(R.id.rvProjectManager_ListProjects)));
    }

    @Test
    public void deleteRemovesTheWholeTreeAfterConfirmation() throws Exception {
        ProjectManagerActivity activity = main();
        longPressAlpha(activity, 2);
        // The confirmation text names the project being deleted.
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("Delete the project Alpha and all its files?"));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The deletion is awaited through its toast before the disk and the subtitle are checked.
        Screens.waitFor(() -> activity.getString(R.string.success_toast_project_delected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(project.exists());
        // The subtitle counts the projects that are left: 0 once the only one is gone.
        assertEquals("Projects: 0", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theMainMenuShowsItsDialogsAndOpensTheStoreAndTheMailApp() throws Exception {
        ProjectManagerActivity activity = main();
        // The changelog, help and discontinued-app entries each open a dialog, and each dialog's
        // text is checked.
        shadowOf(activity).clickMenuItem(R.id.menu_changelog);
        assertTrue(((TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString().contains("Creates projects from templates"));
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertTrue(((TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Create a project:"));
        shadowOf(activity).clickMenuItem(R.id.menu_descontinued_app);
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.dialog_descontinued_app_message)));

        // checkActivities(true) makes startActivity throw when no installed app handles the
        // intent, so the menu's fallbacks are exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With only an https handler installed, the btMoreApps_ViewImageLoader button opens the
        // Play Store web page.
        Screens.installApp("stand.in.browser", "stand.in.browser.Main", Intent.ACTION_VIEW, "https");
        shadowOf(activity).clickMenuItem(R.id.menu_more_apps);
        Screens.latestDialog().findViewById(R.id.btMoreApps_ViewImageLoader).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.valriza.imageloader", shadowOf(activity).getNextStartedActivity().getDataString());
        Screens.installApp("stand.in.store", "stand.in.store.Main", Intent.ACTION_VIEW, "market");
        Screens.latestDialog().findViewById(R.id.btMoreApps_ViewImageLoader).performClick();
        assertEquals("market://details?id=com.valriza.imageloader", shadowOf(activity).getNextStartedActivity().getDataString());
        Screens.latestDialog().findViewById(R.id.btMoreApps_ViewSnakeGame).performClick();
        assertEquals("market://details?id=com.valriza.snakegame", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app handling mailto, the feedback entry only shows the error toast.
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        assertEquals(activity.getString(R.string.toast_feedback_error), ShadowToast.getTextOfLatestToast());
        // After a mailto handler is installed, feedback starts an ACTION_SENDTO intent that
        // carries the fixed subject.
        Screens.installApp("stand.in.mail", "stand.in.mail.Main", Intent.ACTION_SENDTO, "mailto");
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback - AIDE Studio", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
