/*
 * Holds string constants shared by the project generator and the settings code. These are
 * placeholder tokens that ProjectUtils swaps into template text, asset paths of templates, file
 * paths relative to a project root, and SharedPreferences keys and theme values. The tokens are
 * matched as literal text, so a template must contain these exact spellings for a replacement to
 * happen.
 */
package com.valriza.aidestudio.utils;

public class Constants {

    /**
     * Placeholder tokens are replaced with String.replace, so every occurrence in a template
     * changes, not only the first.
     */
    public static final String PROJECT_NAME = "PROJECT_NAME";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";

    public static final String LAYOUT_NAME = "LAYOUT_NAME";
    public static final String ACTIVITY_NAME = "ACTIVITY_NAME";

    public static final String COMPILE_SDK_VERSION = "COMPILE_SDK_VERSION";
    public static final String TARGET_SDK_VERSION = "TARGET_SDK_VERSION";
    public static final String MIN_SDK_VERSION = "MIN_SDK_VERSION";
    /**
     * Besides being a token of its own, this value is joined into full dependency strings in
     * ProjectUtils.replaceGradle, so those strings must match the template exactly.
     */
    public static final String VERSION_APPCOMPAT = "VERSION_APPCOMPAT";

    /**
     * Asset paths relative to the assets folder, opened through AssetManager.
     */
    public static final String ACTIVITY_ASSETS = "create_activity/activity.java";
    public static final String APPCOMPATACTIVITY_ASSETS = "create_activity/appcompatactivity.java";
    public static final String LAYOUT_ASSETS = "create_activity/layout.xml";

    /**
     * Each path starts with a slash and is appended directly to a project root, so the root is
     * expected to have no trailing slash.
     */
    public static final String STRINGS_PATH = "/app/src/main/res/values/strings.xml";
    public static final String STYLES_PATH = "/app/src/main/res/values/styles.xml";
    public static final String MANIFEST_PATH = "/app/src/main/AndroidManifest.xml";

    /**
     * These end with a slash so that a package path or file name can be appended directly.
     */
    public static final String MAIN_JAVA_PATH = "/app/src/main/java/";
    public static final String LAYOUT_PATH = "/app/src/main/res/layout/";

    /**
     * A preference file name followed by the keys for the options of a new project.
     */
    public static final String PREFS_FILE_PROJECT = "NewProjectPrefs";
    public static final String PREFS_PROJECT_USE_DEFAULT_NAME = "useDefaultActivityName";
    public static final String PREFS_PROJECT_USE_ANDROIDX = "useAndroidX";
    public static final String PREFS_PROJECT_SUPPORT_APPCOMPAT = "supportAppCompat";
    public static final String PREFS_PROJECT_APPCOMPAT_VERSION = "appCompatVersion";
    public static final String PREFS_PROJECT_COMPILE_SDK_VERSION = "compileSdkVersion";
    public static final String PREFS_PROJECT_TARGET_SDK_VERSION = "targetSdkVersion";
    public static final String PREFS_PROJECT_MIN_SDK_VERSION = "minSdkVersion";
    public static final String PREFS_PROJECT_CUSTOM_THEME = "customTheme";
    public static final String PREFS_PROJECT_FIX_STARTUP_ERROR = "fixStartupError";
    public static final String PREFS_PROJECT_COLOR_PRIMARY = "colorPrimary";
    public static final String PREFS_PROJECT_COLOR_PRIMARY_DARK = "colorPrimaryDark";
    public static final String PREFS_PROJECT_COLOR_ACCENT = "colorAccent";

    /**
     * Theme values are stored as strings, not ints, and Utils compares them with equals; any other
     * stored value falls back to the light theme.
     */
    public static final String THEME_LIGHT = "0";
    public static final String THEME_RED = "1";
    public static final String THEME_GREEN= "2";
    public static final String THEME_BLUE = "3";
    public static final String THEME_PINK = "4";
    public static final String THEME_PURPLE = "5";

    /**
     * Keys in the default SharedPreferences; PREF_APP_THEME holds one of the THEME_ values above.
     */
    public static final String PREF_APP_THEME = "prefAppTheme";
    public static final String PREF_PROJECTS_PATH = "prefProjectsPath";
    public static final String PREF_FILTER_PROJECTS = "prefFilterProjects";
    public static final String PREF_NAVIGATION_MODE = "prefNavigationMode";
    public static final String PREF_OPEN_PROJECT_WHEN_CREATING = "prefOpenProjectWhenCreating";
    public static final String PREF_OPEN_SOURCE_LICENSES = "prefOpenSourceLicenses";

}
