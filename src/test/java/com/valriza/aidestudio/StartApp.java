/*
 * Walks the app from its launcher activity through the screens chosen by system properties,
 * printing each screen along the way. The projects path is set first. The menu step clicks a
 * main-menu item and follows the screen it starts. The download step clicks a shared project,
 * presses Download, waits, then hands results back down to the main screen. The last screen
 * reached, with any dialog on top, is saved as a PNG.
 */
package com.valriza.aidestudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does: the launcher activity from the manifest, with MyApplication, the
 * storage permission granted when the app asks for it. Prints the screen and writes
 * target/screen.png. Run with: mvn -q test -Dtest=StartApp [-Dprojects=PATH]
 * [-Dmenu=MENU_ITEM_ID [-Ddownload=SHARED_PROJECT_NAME]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the projects property the app keeps whatever projects path it already has.
        String projects = System.getProperty("projects");
        if (projects != null) {
            Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, new File(projects).getAbsolutePath());
        }
        // Finds the launcher activity the way the launcher does: the MAIN action in the LAUNCHER
        // category, limited to this package. The activity is then loaded by its class name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        // If the activity asked for a permission during setup, the permission is granted and the
        // activity is told so through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        Screens.idle();
        System.out.println("Application: " + app.getClass().getName());
        show(activity);
        // Remembered so that results can be handed back to it after moving on to other screens.
        Activity main = activity;

        // A main menu item, by its id name (for example menu_user_projects), and the screen it opens
        String menu = System.getProperty("menu");
        if (menu != null) {
            // Closes any dialog left from start-up, so show does not print it again with the next
            // screen.
            if (Screens.latestDialog() != null) Screens.latestDialog().dismiss();
            // getIdentifier turns the id name into its resource id; a name it does not know gives
            // 0.
            shadowOf(activity).clickMenuItem(app.getResources().getIdentifier(menu, "id", app.getPackageName()));
            activity = follow(activity);
            // A screen without the loading view gives null and skips the wait.
            View loading = activity.findViewById(R.id.llUserProjects_Loading);
            if (loading != null) Screens.waitFor(() -> loading.getVisibility() == View.GONE);
            show(activity);
        }
        // A shared project, by its name: its details, then Download, until the download ends
        String download = System.getProperty("download");
        if (download != null) {
            RecyclerView list = activity.findViewById(R.id.rvUserProjects_RepositoryList);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Clicks every row whose first text equals the name. If no row matches, no details
                // dialog opens.
                if (Screens.texts(Screens.item(list, i)).get(0).equals(download)) Screens.item(list, i).performClick();
            }
            Screens.idle();
            show(activity);
            Screens.latestDialog().findViewById(R.id.btUserProjectDetails_Download).performClick();
            Activity dialog = follow(activity);
            View finished = dialog.findViewById(R.id.tvDownloadingFile_DownloadFinished);
            // A failed download finishes the activity instead of showing the finished text, so
            // either outcome ends the wait.
            Screens.waitFor(() -> finished.getVisibility() == View.VISIBLE || dialog.isFinishing());
            show(dialog);
            System.out.println("Projects folder " + Utils.getDefaultProjectsPath() + ": " + Arrays.toString(new File(Utils.getDefaultProjectsPath()).list()));
            // Ok, then Back to the main screen, each result handed to the screen below
            dialog.findViewById(R.id.btDownloadingFile_CancelDownload).performClick();
            // Each result goes to the screen below, in the same order Android would deliver them.
            shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
            activity.onBackPressed();
            shadowOf(main).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), null);
            Screens.idle();
            show(main);
            activity = main;
        }
        screenshot(activity);
    }

    /**
     * Builds the activity the given one last started, taking the class named by the intent's
     * component.
     */
    private static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // The cast expects every screen to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            System.out.println("Title: " + actionBar.getTitle());
            System.out.println("Subtitle: " + actionBar.getSubtitle());
        }
        System.out.println("Screen:");
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = Screens.latestDialog();
        if (dialog != null) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Draws the activity's window, then the top dialog centred over it. On this 360dp xhdpi screen
     * a full-width window is 720 px, so a 600 px wide dialog is shifted (720 − 600) / 2 = 60 px to
     * the right.
     */
    private static void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = Screens.latestDialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // A relative path, resolved against the directory the tests run from.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        for (String text : Screens.texts(view)) System.out.println("  " + text);
    }
}
