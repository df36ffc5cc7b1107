/*
 * Tests the project manager screen under Robolectric, from its start-up notice and storage
 * permission request to the project list. Each test first writes preferences (the projects path,
 * the notice flag, the projects filter) through Utils, then builds folders under a temporary root
 * with Screens.makeProject. It then launches ProjectManagerActivity and reads the action bar
 * subtitle, the list rows or the empty view. Permission results are delivered by hand through
 * onRequestPermissionsResult, so each test picks whether the request is granted, denied, or denied
 * with a rationale.
 */
package com.valriza.aidestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.valriza.aidestudio.activities.ProjectManagerActivity;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start (notice, storage permission) and the list of project folders. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

    /**
     * A fresh root for each test, so the projects counted in one test never leak into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the activity through its whole start-up, then idles the main looper so posted work,
     * such as showing dialogs, has run before any assertion.
     */
    private ProjectManagerActivity start() {
        ProjectManagerActivity activity = Robolectric.buildActivity(ProjectManagerActivity.class).setup().get();
        Screens.idle();
        return activity;
    }

    private RecyclerView list(ProjectManagerActivity activity) {
        return activity.findViewById(R.id.rvProjectManager_ListProjects);
    }

    /**
     * The notice flag is set to true before start, so the first start shows the notice.
     */
    @Test
    public void noticeShowsOnEveryStartUntilOk() {
        Screens.useProjectsPath(folder.getRoot());
        Utils.setPreferenceValue("prefShowAppDescontinuedMessage", true);
        start();
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("Notice"));
        // A second start still shows the notice because no button was pressed yet; the check runs
        // after that activity is finished.
        start().finish();
        assertNotNull(Screens.latestDialog());
        // Only the positive button clears the flag; reading it back with a default of true returns
        // false only if false was stored.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Utils.getPreferenceValue("prefShowAppDescontinuedMessage", true));
    }

    @Test
    public void storagePermissionIsAskedWithRationaleAfterDenialThenProjectsAreListed() throws Exception {
        Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, folder.getRoot().getPath());
        Utils.setPreferenceValue("prefShowAppDescontinuedMessage", false);
        Screens.makeProject(folder.getRoot(), "Alpha", "com.example.alpha");
        ProjectManagerActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // No subtitle yet, because the list is not loaded while the permission is still pending.
        assertNull(activity.getSupportActionBar().getSubtitle());

        // With the rationale flag on, a denial should lead to the explanatory dialog rather than a
        // silent stop.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Screens.idle();
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRequestPermission");
        assertNotNull(rationale);
        // Showing the rationale does not ask again by itself; only its positive button sends a new
        // request, which is checked next.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        request = shadowOf(activity).getLastRequestedPermission();

        // The permission is granted in the shadow application as well as reported as granted, so
        // the app's state matches the result it receives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // One folder, Alpha, gives the count of 1.
        assertEquals("Projects: 1", activity.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Alpha", "com.example.alpha"), Screens.texts(Screens.item(list(activity), 0)));
    }

    /**
     * The rationale flag keeps Robolectric's default of false, so a denial reads as "don't ask
     * again".
     */
    @Test
    public void afterDontAskAgainNothingMoreIsAskedAndASearchSurvivesARotationAndFiltersOnceGranted() throws Exception {
        Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, folder.getRoot().getPath());
        Screens.makeProject(folder.getRoot(), "Alpha", "com.example.alpha");
        Screens.makeProject(folder.getRoot(), "Gamma", "com.example.gamma");
        Utils.setPreferenceValue("prefShowAppDescontinuedMessage", false);
        ActivityController<ProjectManagerActivity> controller = Robolectric.buildActivity(ProjectManagerActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Screens.idle();
        // The same request object means no second request was made.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialogRequestPermission"));

        MenuBuilder menu = new MenuBuilder(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.menu_search_project).getActionView()).setQuery("alp", false);
        // Recreating the controller stands for a rotation; the new instance must bring the query
        // back when its menu is built on the next line.
        ProjectManagerActivity rotated = controller.recreate().get();
        rotated.onCreateOptionsMenu(new MenuBuilder(rotated));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request from the first instance is answered on the rotated one, so the grant must
        // reach the activity that now exists.
        rotated.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        // The restored "alp" keeps Alpha and drops Gamma.
        assertEquals(Arrays.asList("Alpha"), Screens.names(list(rotated)));
    }

    @Test
    public void foldersAreListedSortedIgnoringCaseWithTheirPackages() throws Exception {
        Screens.useProjectsPath(folder.getRoot());
        Screens.makeProject(folder.getRoot(), "gamma", "com.example.gamma");
        Screens.makeProject(folder.getRoot(), "Alpha", "com.example.alpha");
        // beta has no manifest, while the hidden folder and the plain file must not be listed at
        // all, which gives three rows.
        new File(folder.getRoot(), "beta").mkdir();
        new File(folder.getRoot(), ".hidden").mkdir();
        new File(folder.getRoot(), "notes.txt").createNewFile();
        ProjectManagerActivity activity = start();
        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha", "com.example.alpha"), Screens.texts(Screens.item(list, 0)));
        // A folder without a manifest shows "???" in place of a package name.
        assertEquals(Arrays.asList("beta", "???"), Screens.texts(Screens.item(list, 1)));
        assertEquals(Arrays.asList("gamma", "com.example.gamma"), Screens.texts(Screens.item(list, 2)));
        assertEquals("Projects: 3", activity.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvProjectManager_EmptyRecyclerView).getVisibility());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        Screens.useProjectsPath(folder.getRoot());
        ProjectManagerActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvProjectManager_EmptyRecyclerView).getVisibility());
        // The list is hidden and the empty view is shown in its place, while the subtitle still
        // reports zero.
        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals("Projects: 0", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theIdeProjectsFilterLeavesOutFoldersThatAreNoProject() throws Exception {
        Screens.useProjectsPath(folder.getRoot());
        // With the filter on, only folders that hold the full project layout are kept.
        Utils.setPreferenceValue(Constants.PREF_FILTER_PROJECTS, true);
        Screens.makeProject(folder.getRoot(), "Alpha", "com.example.alpha");
        // NoSettings has everything except settings.gradle, and plain has nothing, so both are
        // left out and only Alpha remains.
        new File(Screens.makeProject(folder.getRoot(), "NoSettings", "com.example.b"), "settings.gradle").delete();
        new File(folder.getRoot(), "plain").mkdir();
        ProjectManagerActivity activity = start();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha", "com.example.alpha"), Screens.texts(Screens.item(list(activity), 0)));
    }
}
