package com.valriza.aidestudio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.FileUtils;
import com.valriza.aidestudio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: what a user sees and does on the app's screens. */
final class Screens {

    private Screens() {
    }

    /** Makes the folder the projects path, grants storage and skips the one-time notice. */
    static File useProjectsPath(File folder) {
        Utils.setPreferenceValue(Constants.PREF_PROJECTS_PATH, folder.getPath());
        Utils.setPreferenceValue("prefShowAppDescontinuedMessage", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return folder;
    }

    /** A folder with what the IDE's projects hold: app/, build.gradle, settings.gradle and a manifest. */
    static File makeProject(File parent, String name, String packageName) throws Exception {
        File project = new File(parent, name);
        new File(project, "app/src/main/java").mkdirs();
        FileUtils.writeFile(project + "/build.gradle", "");
        FileUtils.writeFile(project + "/settings.gradle", "include ':app'\n");
        FileUtils.writeFile(project + Constants.MANIFEST_PATH, "<manifest package=\"" + packageName + "\">\n    <application\n    </application>\n</manifest>\n");
        return project;
    }

    /** Stands in for another app: an activity of the given component that takes the action on the scheme. */
    static ComponentName installApp(String packageName, String className, String action, String scheme) {
        ComponentName app = new ComponentName(packageName, className);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Stands in for the IDE app: com.aide.ui/com.aide.ui.MainActivity, which views file paths. */
    static ComponentName installIde() {
        return installApp("com.aide.ui", "com.aide.ui.MainActivity", Intent.ACTION_VIEW, "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: AsyncTask work runs on a real thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    static View item(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row of a list. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(texts(item(list, i)).get(0));
        return names;
    }

    /** The visible texts of a view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
