/*
 * Holds the settings of one project as plain mutable state: flags, names, output paths, SDK and
 * library versions, a colour array and a numeric type. Every setter stores its argument as given
 * with no checks, and each getter returns what was last set. Unset fields keep Java defaults, so
 * flags read false, strings and the array read null, and the type reads 0.
 */
package com.valriza.aidestudio.models;

public class Project {

	/**
	 * Flags start false, so a reader sees every option off until the matching setter is called.
	 */
	private boolean supportAppCompat;
	private boolean useAndroidX;
	private boolean customTheme;
	private boolean fixStartupError;

	private String activityName;
	private String layoutName;
	private String packageName;
	private String activityOutputPath;
	private String layoutOutputPath;
	private String demoClassesOutputPath;

	private String projectPath;
	private String projectName;
	/**
	 * Versions are kept as strings, so any text is accepted and no numeric comparison happens
	 * here.
	 */
	private String compileSdkVersion;
	private String minSdkVersion;
	private String targetSdkVersion;
	private String appCompatVersion;
	/**
	 * Stored by reference: setColors keeps the caller's array and getColors returns that same
	 * array, so element changes on either side are shared.
	 */
	private String[] colors;
	private int projectType;

	/**
	 * Creates an empty project; callers fill it through the setters before reading it.
	 */
	public Project() {}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setActivityOutputPath(String activityOutputPath) {
		this.activityOutputPath = activityOutputPath;
	}

	public String getActivityOutputPath() {
		return activityOutputPath;
	}

	public void setLayoutOutputPath(String layoutOutputPath) {
		this.layoutOutputPath = layoutOutputPath;
	}

	public String getLayoutOutputPath() {
		return layoutOutputPath;
	}
	
	public void setDemoClassesOutputPath(String demoClassesOutputPath) {
		this.demoClassesOutputPath = demoClassesOutputPath;
	}

	public String getDemoClassesOutputPath() {
		return demoClassesOutputPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setCompileSdkVersion(String compileSdkVersion) {
		this.compileSdkVersion = compileSdkVersion;
	}

	public String getCompileSdkVersion() {
		return compileSdkVersion;
	}

	public void setMinSdkVersion(String minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public String getMinSdkVersion() {
		return minSdkVersion;
	}

	public void setTargetSdkVersion(String targetSdkVersion) {
		this.targetSdkVersion = targetSdkVersion;
	}

	public String getTargetSdkVersion() {
		return targetSdkVersion;
	}

	public void setAppCompatVersion(String appCompatVersion) {
		this.appCompatVersion = appCompatVersion;
	}

	public String getAppCompatVersion() {
		return appCompatVersion;
	}

	public void setColors(String[] colors) {
		this.colors = colors;
	}

	public String[] getColors() {
		return colors;
	}

	public void setSupportAppCompat(boolean supportAppCompat) {
		this.supportAppCompat = supportAppCompat;
	}

	public boolean isSupportAppCompat() {
		return supportAppCompat;
	}

	public void setFixStartupError(boolean fixStartupError) {
		this.fixStartupError = fixStartupError;
	}
	
	public void setUseAndroidX(boolean useAndroidX) {
		this.useAndroidX = useAndroidX;
	}

	/**
	 * Getter for useAndroidX; its name differs from the is-plus-field pattern the other flags use.
	 */
	public boolean isUsingAndroidX() {
		return useAndroidX;
	}

	public boolean isFixStartupError() {
		return fixStartupError;
	}
	
	public void setCustomTheme(boolean customTheme) {
		this.customTheme = customTheme;
	}

	public boolean isCustomTheme() {
		return customTheme;
	}

	/**
	 * No range is enforced; any int is stored as given.
	 */
	public void setProjectType(int projectType) {
		this.projectType = projectType;
	}

	public int getProjectType() {
		return projectType;
	}
}
