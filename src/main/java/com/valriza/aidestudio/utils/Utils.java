/*
 * Gathers app-wide helpers that rely on the application context from MyApplication: toasts, and
 * reads and writes of the default SharedPreferences. The stored theme string, one of the THEME_
 * values, selects an activity style, a dialog style and a dark color string. Each mapping falls
 * back to its light variant for unknown values.
 */
package com.valriza.aidestudio.utils;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.application.MyApplication;

import java.io.File;

public class Utils {

    public static void showToast(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Activity themes apply to views inflated afterwards, so call this before setContentView.
     */
    public static void setThemeActivity(Activity activity) {
        activity.setTheme(getThemeForActivity());
    }

    public static void setThemeDialog(Activity activity) {
        activity.setTheme(getThemeForDialog());
    }

    /**
     * Maps the stored theme value to a style resource. Unknown values give the light style.
     */
    private static int getThemeForActivity() {
        String theme = getThemeSelected();

        if (theme.equals(Constants.THEME_LIGHT)) {
            return R.style.ThemeLight;
        } else if (theme.equals(Constants.THEME_RED)) {
            return R.style.ThemeRed;
        } else if (theme.equals(Constants.THEME_GREEN)) {
            return R.style.ThemeGreen;
        } else if (theme.equals(Constants.THEME_BLUE)) {
            return R.style.ThemeBlue;
        } else if (theme.equals(Constants.THEME_PINK)) {
            return R.style.ThemePink;
        } else if (theme.equals(Constants.THEME_PURPLE)) {
            return R.style.ThemePurple;
        } else {
            return R.style.ThemeLight;
        }
    }

    /**
     * Mirrors the activity mapping with dialog styles, including the light fallback.
     */
    public static int getThemeForDialog() {
        String theme = getThemeSelected();

        if (theme.equals(Constants.THEME_LIGHT)) {
            return R.style.ThemeDialogLight;
        } else if (theme.equals(Constants.THEME_RED)) {
            return R.style.ThemeDialogRed;
        } else if (theme.equals(Constants.THEME_GREEN)) {
            return R.style.ThemeDialogGreen;
        } else if (theme.equals(Constants.THEME_BLUE)) {
            return R.style.ThemeDialogBlue;
        } else if (theme.equals(Constants.THEME_PINK)) {
            return R.style.ThemeDialogPink;
        } else if (theme.equals(Constants.THEME_PURPLE)) {
            return R.style.ThemeDialogPurple;
        } else {
            return R.style.ThemeDialogLight;
        }
    }

    /**
     * Returns THEME_LIGHT when no theme has been stored.
     */
    public static String getThemeSelected() {
        return getPreferenceValue(Constants.PREF_APP_THEME, Constants.THEME_LIGHT);
    }

    /**
     * Uses the stored projects path, or AppProjects under external storage if none is stored, and
     * creates the folder when it is missing.
     */
    public static String getDefaultProjectsPath() {
        String path = getPreferenceValue(Constants.PREF_PROJECTS_PATH,
                new StringBuffer().append(Environment.getExternalStorageDirectory().getPath())
                    .append("/")
                    .append("AppProjects")
                    .toString());
        File file = new File(path);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception ex) {
                // Falls back to the storage root only if mkdirs throws; a false result from mkdirs
                // keeps the original path.
                path = Environment.getExternalStorageDirectory().toString();
            }
        }

        return path;
    }

    /**
     * Returns a fixed hex color string for each stored theme, with the light theme's value for
     * unknown themes.
     */
    public static String getColorPrimaryDark() {
        String theme = getThemeSelected();

        if (theme.equals(Constants.THEME_LIGHT)) {
            return "#212121";
        } else if (theme.equals(Constants.THEME_RED)) {
            return "#B71C1C";
        } else if (theme.equals(Constants.THEME_GREEN)) {
            return "#1B5E20";
        } else if (theme.equals(Constants.THEME_BLUE)) {
            return "#0D47A1";
        } else if (theme.equals(Constants.THEME_PINK)) {
            return "#D81B60";
        } else if (theme.equals(Constants.THEME_PURPLE)) {
            return "#6A1B9A";
        } else {
            return "#212121";
        }
    }

    /**
     * Overloads are chosen by the type of the default. A key stored with the other type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getPreferenceValue(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .getString(key, defaultValue);
    }

    public static boolean getPreferenceValue(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .getBoolean(key, defaultValue);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    public static void setPreferenceValue(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .edit()
                .putString(key, value)
                .commit();
    }

    public static void setPreferenceValue(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .edit()
                .putBoolean(key, value)
                .commit();
    }

}
