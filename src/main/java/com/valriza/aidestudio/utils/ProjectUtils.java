/*
 * Generates a new Android project on disk from bundled assets. createProject dispatches on the
 * project type, and every known type goes through create. create unzips a template archive into
 * the project folder, writes the launcher activity and layout from asset templates, then rewrites
 * build.gradle, the manifest, strings.xml and optionally styles.xml by replacing placeholder
 * tokens with values from Project. The rewrite steps read files produced by extraction, so
 * extraction has to run first. The simple RecyclerView type also writes adapter and model classes
 * after create.
 */
package com.valriza.aidestudio.utils;

import android.content.res.AssetManager;

import com.valriza.aidestudio.application.MyApplication;
import com.valriza.aidestudio.models.Project;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProjectUtils {

    /**
     * Type codes; the same codes select the template zip, the activity asset and the layout asset,
     * and a code outside 0..2 makes those lookups return null.
     */
    public static final int PROJECT_BASIC_ACTIVITY = 0;
    public static final int PROJECT_SIMPLE_RECYCLERVIEW = 1;
    public static final int PROJECT_ADMOB = 2;

    private static void createActivity(Project project) throws IOException {
        final boolean supportAppCompat = project.isSupportAppCompat();
        final boolean useAndroidX = project.isUsingAndroidX();

        final String activityName = project.getActivityName();
        final String layoutName = project.getLayoutName();
        final String packageName = project.getPackageName();

        final String pathToSave = project.getActivityOutputPath();

        // Tokens are replaced in this order: activity, layout, then package. For example, with
        // MainActivity, activity_main and com.example.app, the line "package PACKAGE_NAME;"
        // becomes "package com.example.app;".
        final String activityString =
                FileUtils.readFileFromAssets(getProjectLauncherActivityAssets(supportAppCompat, project.getProjectType()))
                        .replace(Constants.ACTIVITY_NAME, activityName)
                        .replace(Constants.LAYOUT_NAME, layoutName)
                        .replace(Constants.PACKAGE_NAME, packageName);

        // Only the exact support AppCompatActivity class name is rewritten to its AndroidX name;
        // any other support reference in the template is left as it is.
        FileUtils.writeFile(pathToSave, (supportAppCompat && useAndroidX) ?
                activityString
                        .replace("android.support.v7.app.AppCompatActivity",
                                "androidx.appcompat.app.AppCompatActivity") : activityString);
    }

    /**
     * The layout asset is copied as is; no tokens are replaced in it.
     */
    private static void createLayout(Project project) throws IOException {
        final String layoutString =
                FileUtils.readFileFromAssets(getProjectLauncherLayoutAssets(project.getProjectType()));

        FileUtils.writeFile(project.getLayoutOutputPath(), layoutString);
    }

    private static void replaceGradle(Project project) throws IOException {
        final String projectPath = project.getProjectPath();

        final String packageName = project.getPackageName();

        final String compileSdkVersion = project.getCompileSdkVersion();
        final String minSdkVersion = project.getMinSdkVersion();
        final String targetSdkVersion = project.getTargetSdkVersion();
        final String appCompatVersion = project.getAppCompatVersion();

        final boolean supportAppCompat = project.isSupportAppCompat();
        final boolean useAndroidX = project.isUsingAndroidX();
        final boolean fixStartupError = project.isFixStartupError();

        String pathToReplace = projectPath + "/app/build.gradle";

        // VERSION_APPCOMPAT is deliberately left in place here, so that the dependency strings
        // built below, which contain that token literally, can still match.
        String output = FileUtils.readFile(pathToReplace)
                .replace(Constants.COMPILE_SDK_VERSION, compileSdkVersion)
                .replace(Constants.MIN_SDK_VERSION, minSdkVersion)
                .replace(Constants.TARGET_SDK_VERSION, targetSdkVersion)
                .replace(Constants.PACKAGE_NAME, packageName);

        // Without AppCompat the VERSION_APPCOMPAT token is never replaced in build.gradle.
        if (supportAppCompat) {
            if (useAndroidX) {
                String defaultSupportDependency =
                        "com.android.support:appcompat-v7:" + Constants.VERSION_APPCOMPAT;
                String androidXSupportDependency =
                        "androidx.appcompat:appcompat:" + Constants.VERSION_APPCOMPAT;

                // This has to run before the version token is replaced, or the search string would
                // no longer be found.
                output = output.replace(defaultSupportDependency, androidXSupportDependency);
            }

            // For example, with AndroidX and version 1.0.0,
            // "com.android.support:appcompat-v7:VERSION_APPCOMPAT" first becomes
            // "androidx.appcompat:appcompat:VERSION_APPCOMPAT" and then
            // "androidx.appcompat:appcompat:1.0.0".
            output = output.replace(Constants.VERSION_APPCOMPAT, appCompatVersion);

            // Applied only with AppCompat and without AndroidX. It inserts a forced dependency
            // right after the fileTree line, which must appear in the template exactly as written
            // here, or nothing is added.
            if (fixStartupError && !useAndroidX) {
                String implementation =
                        "implementation fileTree(dir: 'libs', include: ['*.jar'])";
                String newImplementation =
                        implementation + "\n" +
                                "    implementation ('android.arch.core:runtime:1.1.1') {\n"+
                                "        force = true\n" +
                                "    }";

                output = output.replace(implementation, newImplementation);
            }
        }


        FileUtils.writeFile(pathToReplace, output);
    }

    /**
     * Replaces the package token and prefixes the activity with "activities.". For example,
     * MainActivity becomes activities.MainActivity, so the activity is expected in an activities
     * subpackage.
     */
    private static void replaceManifest(Project project) throws IOException {
        final String projectPath = project.getProjectPath();

        final String packageName = project.getPackageName();
        final String activityName = project.getActivityName();

        String pathToReplace = projectPath + Constants.MANIFEST_PATH;

        String output = FileUtils.readFile(pathToReplace)
                .replace(Constants.PACKAGE_NAME, packageName)
                .replace(Constants.ACTIVITY_NAME, "activities." + activityName);

        FileUtils.writeFile(pathToReplace, output);
    }

    private static void replaceStyles(Project project) throws IOException {
        final String projectPath = project.getProjectPath();
        // Read by index 0, 1 and 2 as primary, primary dark and accent, so the array needs at
        // least three entries.
        final String[] colors = project.getColors();

        String pathToReplace = projectPath + Constants.STYLES_PATH;

        String oldString = FileUtils.readFile(pathToReplace);

        String colorPrimary = colors[0];
        String colorPrimaryDark = colors[1];
        String colorAccent = colors[2];

        // Switches the parent theme ending in Theme.AppCompat.Light to its DarkActionBar variant
        // and inserts three color items right after the opening style tag. If that exact text is
        // absent, the file is written back unchanged.
        String newString = oldString.replace("Theme.AppCompat.Light\">",
                        new StringBuffer()
                                .append("Theme.AppCompat.Light.DarkActionBar\">")
                                .append("\n")
                                .append("        <item name=\"colorPrimary\">")
                                .append(colorPrimary)
                                .append("</item>")
                                .append("\n")
                                .append("        <item name=\"colorPrimaryDark\">")
                                .append(colorPrimaryDark)
                                .append("</item>")
                                .append("\n")
                                .append("        <item name=\"colorAccent\">")
                                .append(colorAccent)
                                .append("</item>"));

        FileUtils.writeFile(pathToReplace, newString);
    }

    /**
     * Substitutes the project name for the PROJECT_NAME token in strings.xml.
     */
    private static void replaceStrings(Project project) throws IOException {
        final String projectPath = project.getProjectPath();

        final String appName = project.getProjectName();

        String pathToReplace = projectPath + Constants.STRINGS_PATH;

        String output = FileUtils.readFile(pathToReplace)
                .replace(Constants.PROJECT_NAME, appName);

        FileUtils.writeFile(pathToReplace, output);
    }

    /**
     * Without AppCompat the plain activity template is used for every type. With AppCompat, a type
     * outside the three codes returns null.
     */
    private static String getProjectLauncherActivityAssets(boolean supportAppCompat, int projectType) {
        if (!supportAppCompat) {
            return "demo_projects/basic_activity/activity.java";
        } else {
            if (projectType == PROJECT_BASIC_ACTIVITY) {
                return "demo_projects/basic_activity/appcompatactivity.java";
            } else if (projectType == PROJECT_SIMPLE_RECYCLERVIEW) {
                return "demo_projects/simple_recyclerview/MainActivity.java";
            } else if (projectType == PROJECT_ADMOB) {
                return "demo_projects/admob/MainActivity.java";
            }
        }

        return null;
    }

    /**
     * Unlike the activity lookup, this one ignores the AppCompat flag, so every AppCompat setting
     * shares the same layout per type.
     */
    private static String getProjectLauncherLayoutAssets(int projectType) {
        if (projectType == PROJECT_BASIC_ACTIVITY) {
            return "demo_projects/basic_activity/layout.xml";
        } else if (projectType == PROJECT_SIMPLE_RECYCLERVIEW) {
            return "demo_projects/simple_recyclerview/activity_main.xml";
        } else if (projectType == PROJECT_ADMOB) {
            return "demo_projects/admob/activity_main.xml";
        }

        return null;
    }

    /**
     * Basic activity and AdMob share the plain create path; an unknown type creates nothing and
     * throws nothing.
     */
    public static void createProject(Project project) throws Exception {
        int projectType = project.getProjectType();

        if (projectType == PROJECT_BASIC_ACTIVITY) {
            create(project);
        } else if (projectType == PROJECT_SIMPLE_RECYCLERVIEW) {
            createProjectSimpleRecyclerView(project);
        } else if (projectType == PROJECT_ADMOB) {
            create(project);
        }
    }

    /**
     * Runs after create so that the package folder holding the demo classes exists; both classes
     * get only the package token replaced.
     */
    private static void createProjectSimpleRecyclerView(Project project) throws IOException {
        create(project);

        String adapterString = FileUtils.readFileFromAssets("demo_projects/simple_recyclerview/ItemAdapter.java")
                .replace(Constants.PACKAGE_NAME, project.getPackageName());
        String modelString = FileUtils.readFileFromAssets("demo_projects/simple_recyclerview/Item.java")
                .replace(Constants.PACKAGE_NAME, project.getPackageName());
        // The subfolders are made first because writeFile does not create parent folders.
        FileUtils.createFolder(project.getDemoClassesOutputPath() + "/adapters");
        FileUtils.createFolder(project.getDemoClassesOutputPath() + "/models");

        FileUtils.writeFile(project.getDemoClassesOutputPath() + "/adapters/ItemAdapter.java", adapterString);
        FileUtils.writeFile(project.getDemoClassesOutputPath() + "/models/Item.java", modelString);
    }

    /**
     * The order is fixed: extraction first, then the generated sources, then in-place rewrites of
     * files that came from the archive.
     */
    private static void create(Project project)
            throws IOException {
        unzipProject(project);

        createActivity(project);
        createLayout(project);

        replaceGradle(project);
        replaceManifest(project);
        replaceStrings(project);

        // Styles are rewritten only when both AppCompat and the custom theme are enabled;
        // otherwise the archive's styles.xml stays as shipped.
        if (project.isSupportAppCompat() && project.isCustomTheme()) {
            replaceStyles(project);
        }
    }

    /**
     * Extracts the template archive chosen by type and AppCompat flag into the project path;
     * failures are reported by toast and are not rethrown.
     */
    private static void unzipProject(Project project) throws IOException {
        final int projectType = project.getProjectType();
        final String projectPath = project.getProjectPath();

        final String zipName = getProjectTypePath(projectType, project.isSupportAppCompat());

        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;

        try {
            // AssetManager of Resources
            AssetManager assetManager = MyApplication.getContext().getResources().getAssets();

            inputStream = assetManager.open(zipName);
            zipInputStream = new ZipInputStream(inputStream);

            ZipEntry zipEntry;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Entry names are joined to the project path as they are, with no check on their
                // form.
                String filePath = projectPath + "/" + zipEntry.getName();

                if (!zipEntry.isDirectory()) {
                    // A file entry relies on its parent folder already existing, for example from
                    // an earlier directory entry. If it does not, writeExtractFiles fails for that
                    // entry, shows a toast and the loop moves on.
                    writeExtractFiles(zipInputStream, filePath);
                } else {
                    File directory = new File(filePath);
                    directory.mkdirs();
                }
            }
        } catch (Exception ex) {
            // Because the error is only shown as a long toast, create goes on with the next steps
            // even when extraction failed.
            Utils.showLongToast(ex.getMessage());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (zipInputStream != null) {
                zipInputStream.closeEntry();
                zipInputStream.close();
            }
        }
    }

    /**
     * Like the activity lookup: the plain zip for every type without AppCompat, and null for an
     * unknown type with AppCompat.
     */
    private static String getProjectTypePath(int projectType, boolean supportAppCompat) {
        if (!supportAppCompat) {
            return "create_project/basic_activity.zip";
        } else {
            if (projectType == PROJECT_BASIC_ACTIVITY) {
                return "create_project/basic_appcompatactivity.zip";
            } else if (projectType == PROJECT_SIMPLE_RECYCLERVIEW) {
                return "create_project/simple_recyclerview.zip";
            } else if (projectType == PROJECT_ADMOB) {
                return "create_project/admob.zip";
            }
        }

        return null;
    }

    /**
     * Copies only the current entry: ZipInputStream.read returns -1 at the end of that entry, not
     * at the end of the archive, so the caller's loop can move to the next entry afterwards.
     */
    private static void writeExtractFiles(ZipInputStream zipInputStream,
                                          String filePath) {
        // Data is copied in 4096-byte chunks; read may return fewer, so only the first read bytes
        // are written.
        final int bufferSize = 4096;

        BufferedOutputStream bufferedOutputStream = null;

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            byte[] bytesIn = new byte[bufferSize];
            int read = 0;

            while ((read = zipInputStream.read(bytesIn)) != -1) {
                bufferedOutputStream.write(bytesIn, 0, read);
            }

            bufferedOutputStream.flush();
        } catch (Exception ex) {
            // On failure a toast is shown and the file may be left partly written.
            Utils.showLongToast(ex.getMessage());
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                ;
            }
        }
    }

}
