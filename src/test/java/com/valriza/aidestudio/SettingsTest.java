/*
 * Tests the settings screen that the main screen's menu opens: theme choice, the projects folder
 * picker and the licence dialog. setUp grants storage, launches ProjectManagerActivity, clicks the
 * settings menu item and builds SettingsActivity from the intent that the main screen started for
 * result. The tests click preferences in the fragment, answer the dialogs that follow, and then
 * deliver RESULT_OK back to the main screen through that same intent. They check that the theme,
 * the stored path and the project list on the main screen follow from that result.
 */
package com.valriza.aidestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valriza.aidestudio.activities.DefaultProjectManagerActivity;
import com.valriza.aidestudio.activities.ProjectManagerActivity;
import com.valriza.aidestudio.activities.SettingsActivity;
import com.valriza.aidestudio.utils.Constants;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the projects folder picker, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * main and settings are kept so a test can read the current instance after either activity is
     * recreated.
     */
    private ActivityController<ProjectManagerActivity> main;
    private ActivityController<SettingsActivity> settings;
    /**
     * The intent the main screen started for result; passing the same intent to receiveResult
     * makes the result match that request.
     */
    private Intent settingsIntent;

    @Before
    public void setUp() {
        Screens.useProjectsPath(folder.getRoot());
        main = Robolectric.buildActivity(ProjectManagerActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
    }

    private PreferenceFragmentCompat preferences() {
        // The preference fragment sits in the content frame, so it is looked up by that id rather
        // than by a tag.
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void clickPreference(String key) {
        preferences().findPreference(key).performClick();
        // Idling lets the dialog or the activity start caused by the click happen before the test
        // looks for it.
        Screens.idle();
    }

    private static int colorPrimary(Activity activity) {
        // Resolves colorPrimary through the activity's current theme, so the value changes only if
        // the activity was recreated with a new theme.
        TypedArray attributes = activity.obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.colorPrimary});
        // 0 is the default returned if the attribute cannot be resolved, which would never match
        // the expected colour.
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        return color;
    }

    /**
     * theme is the row index in the theme list dialog, and button either confirms or cancels the
     * choice.
     */
    private void chooseTheme(int theme, int button) {
        clickPreference(Constants.PREF_APP_THEME);
        ((AlertDialog) Screens.latestDialog()).getListView().performItemClick(null, theme, theme);
        Screens.clickDialogButton(button);
    }

    @Test
    public void aChosenThemeIsStoredAndAppliedAndTheMainScreenFollows() {
        SettingsActivity before = settings.get();
        // Cancelling after picking row 3 keeps the same activity instance and the stored light
        // theme.
        chooseTheme(3, DialogInterface.BUTTON_NEGATIVE);
        assertSame(before, settings.get());
        assertEquals(Constants.THEME_LIGHT, Utils.getThemeSelected());

        // Confirming the same row stores the blue theme and recreates the settings activity, so
        // its colour is read from the new instance.
        chooseTheme(3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Constants.THEME_BLUE, Utils.getThemeSelected());
        assertNotSame(before, settings.get());
        assertEquals(0xFF1976D2, colorPrimary(settings.get()));
        // RESULT_OK is what tells the main screen to restyle, which is checked next.
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());

        ProjectManagerActivity mainBefore = main.get();
        // Delivering the result recreates the main screen as well, with the new primary colour.
        shadowOf(mainBefore).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        Screens.idle();
        assertNotSame(mainBefore, main.get());
        assertEquals(0xFF1976D2, colorPrimary(main.get()));
    }

    @Test
    public void theFolderPickerBrowsesAndTakesOnlyAWritableFolder() throws Exception {
        assertEquals(folder.getRoot().getPath(), preferences().findPreference(Constants.PREF_PROJECTS_PATH).getSummary());
        File chosen = new File(folder.getRoot(), "Chosen");
        // makeProject creates the missing parent, giving Chosen/Inside.
        Screens.makeProject(chosen, "Inside", "com.example.inside");
        new File(folder.getRoot(), "Other").mkdir();

        clickPreference(Constants.PREF_PROJECTS_PATH);
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        DefaultProjectManagerActivity picker = Robolectric.buildActivity(DefaultProjectManagerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvDefaultProjectManager_FolderList);
        // The "..." row for going up comes first, followed by the folders of the current path.
        assertEquals(Arrays.asList("...", "Chosen", "Other"), Screens.names(list));
        Screens.item(list, 1).performClick();
        assertEquals(chosen.getPath(), picker.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("...", "Inside"), Screens.names(list));
        Screens.item(list, 0).performClick();
        assertEquals(folder.getRoot().getPath(), picker.getSupportActionBar().getSubtitle());
        // Goes into Chosen, then into Inside, so the back press that follows must climb one level
        // to Chosen instead of closing the picker.
        Screens.item(list, 1).performClick();
        Screens.item(list, 1).performClick();
        picker.onBackPressed();
        assertEquals(chosen.getPath(), picker.getSupportActionBar().getSubtitle());

        // The action button takes the folder now shown, Chosen, not the one the picker opened
        // with.
        picker.findViewById(R.id.fabDefaultProjectManager_SelectDefaultDir).performClick();
        assertEquals(chosen.getPath(), Utils.getDefaultProjectsPath());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The settings summary shows the new path straight away.
        assertEquals(chosen.getPath(), preferences().findPreference(Constants.PREF_PROJECTS_PATH).getSummary());
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());

        // On the result the main screen reloads its list from Chosen, where Inside is the only
        // project.
        shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        Screens.idle();
        assertEquals(Arrays.asList("Inside"), Screens.names((RecyclerView) main.get().findViewById(R.id.rvProjectManager_ListProjects)));
    }

    @Test
    public void aReadOnlyFolderIsRefused() {
        // /proc/1 can't be written, not even by root.
        Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, "/proc/1");
        // Built without an intent, the picker opens at the stored path.
        DefaultProjectManagerActivity picker = Robolectric.buildActivity(DefaultProjectManagerActivity.class).setup().get();
        picker.findViewById(R.id.fabDefaultProjectManager_SelectDefaultDir).performClick();
        // A refused folder gives the error toast, leaves the stored path as it was and keeps the
        // picker open.
        assertEquals(picker.getString(R.string.error_toast_folder_select_error), ShadowToast.getTextOfLatestToast());
        assertEquals("/proc/1", Utils.getDefaultProjectsPath());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aProjectsPathThatCantBeListedOpensWithOnlyTheWayUp() throws Exception {
        // A plain file exists but lists nothing, as an unreadable folder does
        Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, folder.newFile("AppProjects").getPath());
        DefaultProjectManagerActivity picker = Robolectric.buildActivity(DefaultProjectManagerActivity.class).setup().get();
        // Only the "..." row is shown, so the user can still leave the path.
        assertEquals(Arrays.asList("..."), Screens.names((RecyclerView) picker.findViewById(R.id.rvDefaultProjectManager_FolderList)));
    }

    @Test
    public void theLicenceDialogShowsTheAssetAndOpensTheLibraryPage() {
        clickPreference(Constants.PREF_OPEN_SOURCE_LICENSES);
        ((AlertDialog) Screens.latestDialog()).getListView().performItemClick(null, 0, 0);
        // Row 0 opens the first licence, whose text is read from an asset into the message view.
        Screens.idle();
        String text = ((TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.startsWith("Material Color Picker Dialog") && text.contains("MIT License"));
        // The positive button leaves the app with an ACTION_VIEW intent for the library's page.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://github.com/Pes8/android-material-color-picker-dialog", page.getDataString());
    }
}
