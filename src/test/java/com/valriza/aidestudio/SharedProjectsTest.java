/*
 * Drives the shared-projects screens against a local RepositoriesServer that is fed from a
 * temporary data folder. setUp writes two repositories, one of type 0 and one of type 1, and
 * creates the server without starting it. Each test calls start only when it needs the server, so
 * one test can open the list while the server is down. Each test opens the list from the main
 * screen's menu and checks one area: the listing and its date format, the error view and Reload,
 * the new-projects snackbar, downloading and extracting into the projects folder, download errors
 * and Cancel, and sending a project. Results of child screens are passed back by hand with
 * receiveResult.
 */
package com.valriza.aidestudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valriza.aidestudio.activities.DownloadFileDialogActivity;
import com.valriza.aidestudio.activities.ProjectManagerActivity;
import com.valriza.aidestudio.activities.UserProjectsActivity;
import com.valriza.aidestudio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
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

import stubserver.RepositoriesServer;

/** Shared projects from the stand-in server, their download, sending a project. */
@RunWith(RobolectricTestRunner.class)
public class SharedProjectsTest {

    /** 2020-02-24 12:00 UTC, the same day in every time zone within eleven hours of UTC. */
    private static final long DATE = 1582545600000L;

    /**
     * Gives each test fresh projects and data folders, so projects downloaded in one test never
     * appear in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File projects;
    private File data;
    private RepositoriesServer server;
    /**
     * Kept by open so that tests can hand the list screen's result back to the main screen.
     */
    private ProjectManagerActivity main;
    /**
     * Kept by open so that tests can recreate the list screen, as a rotation does.
     */
    private ActivityController<UserProjectsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Points the app's projects preference at the temporary folder, so downloads land where
        // the test can list them.
        projects = Screens.useProjectsPath(folder.newFolder("projects"));
        data = folder.newFolder("data");
        // Type 0 is an Android project and type 1 a console project, which is why TicTacToe's
        // details later show Java-Console.
        repository("sample", "SimpleDownloader", 0);
        repository("sample", "TicTacToe", 1);
        server = new RepositoriesServer(data, new File("stubs/stub.p12"), "changeit".toCharArray());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes repository.properties with the author, description, type and the fixed DATE, plus one
     * source file whose exact text the download test compares after extraction.
     */
    private File repository(String owner, String name, int type) throws Exception {
        File repository = new File(data, owner + "/" + name);
        new File(repository, "src").mkdirs();
        FileUtils.writeFile(repository + "/repository.properties", "author=Author of " + name + "\ndescription=About " + name + "\ntype=" + type + "\ndate=" + DATE + "\n");
        FileUtils.writeFile(repository + "/src/Main.java", "class Main {}\n");
        return repository;
    }

    /**
     * Goes through the main screen's menu instead of starting the list directly, so the intent the
     * list receives is the one the main screen builds.
     */
    private UserProjectsActivity open() {
        main = Robolectric.buildActivity(ProjectManagerActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_user_projects);
        controller = Robolectric.buildActivity(UserProjectsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static RecyclerView list(UserProjectsActivity activity) {
        return activity.findViewById(R.id.rvUserProjects_RepositoryList);
    }

    /**
     * Passes only when the list is visible and holds exactly count rows. That is 2 after setUp, or
     * 4 once a test adds two more repositories.
     */
    private static void waitForList(UserProjectsActivity activity, int count) throws Exception {
        Screens.waitFor(() -> list(activity).getVisibility() == View.VISIBLE && list(activity).getAdapter().getItemCount() == count);
    }

    @Test
    public void theListShowsTheEntriesAndAnotherDateFormatReloadsIt() throws Exception {
        // Started before open, so the first load succeeds.
        server.start();
        UserProjectsActivity activity = open();
        waitForList(activity, 2);
        // Texts come out in view order: name, author, description, and the DATE instant in
        // brackets in the month-first default format.
        assertEquals(Arrays.asList("SimpleDownloader", "Author of SimpleDownloader", "About SimpleDownloader", "(02/24/2020)"), Screens.texts(Screens.item(list(activity), 0)));
        assertEquals("TicTacToe", Screens.texts(Screens.item(list(activity), 1)).get(0));
        assertEquals("Projects: 2", activity.getSupportActionBar().getSubtitle());

        // The second row opens its details dialog, whose link combines the owner folder and the
        // name.
        Screens.item(list(activity), 1).performClick();
        Screens.idle();
        assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList(
                "https://github.com/sample/TicTacToe", "TicTacToe", "Author of TicTacToe", "Java-Console", "02/24/2020", "About TicTacToe")));
        Screens.latestDialog().dismiss();

        // After a rotation the list is restored, and another date format still reloads it
        UserProjectsActivity rotated = controller.recreate().get();
        // Uses the recreated activity's menu, so the list and the menu must both survive
        // recreation.
        shadowOf(rotated).clickMenuItem(R.id.menu_date_format);
        ((AlertDialog) Screens.latestDialog()).getListView().performItemClick(null, 2, 2);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Polls instead of asserting at once, because the reload finishes off the main thread.
        Screens.waitFor(() -> Screens.texts(Screens.item(list(rotated), 0)).contains("(24/02/2020)"));
    }

    @Test
    public void withTheServerDownTheErrorShowsAndReloadListsAgain() throws Exception {
        // The server is not started, so this load must fail.
        open();
        // Rotated while the load runs
        UserProjectsActivity activity = controller.recreate().get();
        View error = activity.findViewById(R.id.llUserProjects_Error);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(activity).getVisibility());
        server.start();
        // Reload retries the load now that the server is up; the error view then hides again.
        activity.findViewById(R.id.btUserProjects_Reload).performClick();
        waitForList(activity, 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aSnackbarTellsHowManyProjectsAreNew() throws Exception {
        server.start();
        UserProjectsActivity activity = open();
        waitForList(activity, 2);
        // The first open counts both entries as new, since none were seen before.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.snackbar_new_projects_added, 2)));
        activity.finish();

        // Adds two more repositories. The next open lists 4, yet the snackbar again says 2: only
        // entries not seen at the first open are counted.
        repository("other", "Alpha", 0);
        repository("other", "Beta", 1);
        UserProjectsActivity later = open();
        waitForList(later, 4);
        assertTrue(Screens.texts(later.getWindow().getDecorView()).contains(later.getString(R.string.snackbar_new_projects_added, 2)));
    }

    /**
     * Opens a row's details, presses Download, checks that the started intent targets
     * DownloadFileDialogActivity, and builds that activity from it.
     */
    private ActivityController<DownloadFileDialogActivity> download(UserProjectsActivity activity, int position) {
        Screens.item(list(activity), position).performClick();
        Screens.idle();
        Screens.latestDialog().findViewById(R.id.btUserProjectDetails_Download).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, DownloadFileDialogActivity.class), started.getComponent());
        return Robolectric.buildActivity(DownloadFileDialogActivity.class, started).setup();
    }

    @Test
    public void downloadExtractsTheProjectIntoTheProjectsFolder() throws Exception {
        server.start();
        UserProjectsActivity activity = open();
        waitForList(activity, 2);
        // The same project is downloaded twice. The second copy is extracted as "SimpleDownloader
        // - (1)" because the first name is already taken.
        for (String name : Arrays.asList("SimpleDownloader", "SimpleDownloader - (1)")) {
            ActivityController<DownloadFileDialogActivity> downloading = download(activity, 0);
            TextView finished = downloading.get().findViewById(R.id.tvDownloadingFile_DownloadFinished);
            Screens.waitFor(() -> finished.getVisibility() == View.VISIBLE);
            assertEquals("class Main {}\n", FileUtils.readFile(projects + "/" + name + "/src/Main.java"));
            // The second one is rotated before Ok
            DownloadFileDialogActivity dialog = name.equals("SimpleDownloader") ? downloading.get() : downloading.recreate().get();
            assertEquals(dialog.getString(R.string.textview_download_project_finished_successfully),
                    ((TextView) dialog.findViewById(R.id.tvDownloadingFile_DownloadFinished)).getText().toString());
            // Once the download has finished, the cancel button acts as Ok: it sets RESULT_OK and
            // finishes the dialog.
            dialog.findViewById(R.id.btDownloadingFile_CancelDownload).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            assertTrue(dialog.isFinishing());
            // Hands the dialog's result to the list screen, as Android would on return.
            shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
        }
        // Sorted, because File.list gives no order.
        assertEquals(Arrays.asList("SimpleDownloader", "SimpleDownloader - (1)"), Arrays.asList(sortedNames(projects)));
        // Back on the main screen, the downloaded projects are listed
        activity.onBackPressed();
        // The list screen's result reaches the main screen, which then lists both downloaded
        // folders.
        shadowOf(main).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), null);
        assertEquals(Arrays.asList("SimpleDownloader", "SimpleDownloader - (1)"), Screens.names((RecyclerView) main.findViewById(R.id.rvProjectManager_ListProjects)));
    }

    private static String[] sortedNames(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void aRepositoryTheServerLacksEndsInTheDownloadError() throws Exception {
        server.start();
        // Names a repository the server does not have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileDialogActivity.class).putExtra("projectUrl", "https://github.com/sample/Missing");
        DownloadFileDialogActivity dialog = Robolectric.buildActivity(DownloadFileDialogActivity.class, intent).setup().get();
        // A failed download finishes the dialog by itself with the error toast, and nothing is
        // written to the projects folder.
        Screens.waitFor(dialog::isFinishing);
        assertEquals(dialog.getString(R.string.toast_download_project_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, projects.list().length);
    }

    @Test
    public void anExtractionThatFailsEndsInTheExtractionError() throws Exception {
        server.start();
        // A file stands where the project's folder is to be extracted
        new File(projects, "SimpleDownloader-master").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileDialogActivity.class).putExtra("projectUrl", "https://github.com/sample/SimpleDownloader");
        DownloadFileDialogActivity dialog = Robolectric.buildActivity(DownloadFileDialogActivity.class, intent).setup().get();
        TextView finished = dialog.findViewById(R.id.tvDownloadingFile_DownloadFinished);
        Screens.waitFor(() -> finished.getVisibility() == View.VISIBLE);
        // The download itself succeeds here, so the failure shows in the finished text and not as
        // a toast.
        assertEquals(dialog.getString(R.string.textview_download_project_finished_extraction_error), finished.getText().toString());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // 16 << 20 is 16,777,216 random bytes, seeded with 1. Random bytes do not compress, so the
        // archive stays large and the download is still running when Cancel is pressed.
        byte[] noise = new byte[16 << 20];
        new Random(1).nextBytes(noise);
        try (FileOutputStream out = new FileOutputStream(new File(data, "sample/SimpleDownloader/src/noise.bin"))) {
            out.write(noise);
        }
        server.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileDialogActivity.class).putExtra("projectUrl", "https://github.com/sample/SimpleDownloader");
        DownloadFileDialogActivity dialog = Robolectric.buildActivity(DownloadFileDialogActivity.class, intent).setup().get();
        // Pressed right after setup, while the download is in progress.
        dialog.findViewById(R.id.btDownloadingFile_CancelDownload).performClick();
        assertEquals(dialog.getString(R.string.toast_download_project_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        // Gives the background download time to react to the cancel. It then checks that no
        // project folder appeared and that no later toast replaced the cancelled one.
        Thread.sleep(1500);
        Screens.idle();
        assertFalse(new File(projects, "SimpleDownloader").exists());
        assertEquals(dialog.getString(R.string.toast_download_project_cancelled), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens Send project from the list screen's menu and fills its four fields. Name and author
     * are fixed; the url and description come from the caller.
     */
    private AlertDialog sendDialog(UserProjectsActivity activity, String url, String description) {
        shadowOf(activity).clickMenuItem(R.id.menu_send_project);
        AlertDialog dialog = (AlertDialog) Screens.latestDialog();
        ((EditText) dialog.findViewById(R.id.edSendProject_DownloadUrl)).setText(url);
        ((EditText) dialog.findViewById(R.id.edSendProject_Name)).setText("My App");
        ((EditText) dialog.findViewById(R.id.edSendProject_Author)).setText("Me");
        ((EditText) dialog.findViewById(R.id.edSendProject_Description)).setText(description);
        return dialog;
    }

    /**
     * The expected text: keys in the order url, project_name, author, description, type, date,
     * each followed by ", \n". The quotes in the description appear escaped, and type and date are
     * 0.
     */
    private static final String JSON = "{\n  \"url\": \"https://github.com/me/app\", \n  \"project_name\": \"My App\", \n  \"author\": \"Me\", "
            + "\n  \"description\": \"A \\\"quoted\\\" app\", \n  \"type\": 0, \n  \"date\": 0\n}";

    @Test
    public void aProjectIsSentAsJsonByMailOrCopied() throws Exception {
        UserProjectsActivity activity = open();
        // An empty description gives the fields-empty toast instead of sending.
        AlertDialog dialog = sendDialog(activity, "https://github.com/me/app", "");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.toast_send_project_error_fields_empty), ShadowToast.getTextOfLatestToast());

        // With an invalid url the positive button stays disabled, and it becomes enabled as soon
        // as a valid url is typed.
        dialog = sendDialog(activity, "not a url", "A \"quoted\" app");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.edSendProject_DownloadUrl)).setText("https://github.com/me/app");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Each click goes to whichever dialog is showing last. With no mail app installed, the
        // clipboard holds the JSON after the second click.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(JSON, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Screens.installApp("stand.in.mail", "stand.in.mail.Main", Intent.ACTION_SENDTO, "mailto");
        sendDialog(activity, "https://github.com/me/app", "A \"quoted\" app");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(JSON, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
