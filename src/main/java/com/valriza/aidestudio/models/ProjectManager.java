package com.valriza.aidestudio.models;

/**
 * A project directory entry; the natural order of these entries ignores case.
 */
public class ProjectManager implements Comparable<ProjectManager> {

	private String dirName;
	private String packageName;
	private String dirPath;

	public ProjectManager(String dirName, String packageName, String dirPath) {
		this.dirName = dirName;
		this.packageName = packageName;
		this.dirPath = dirPath;
	}

	/**
	 * Set the package name
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Get the package name
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Set the directory name
	 */
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	/**
	 * Get the directory name
	 */
	public String getDirName() {
		return dirName;
	}

	/**
	 * Set the directory path
	 */
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * Get the directory path
	 */
	public String getDirPath() {
		return dirPath;
	}

	@Override
	public int compareTo(ProjectManager item) {
		return this.dirName.compareToIgnoreCase(item.getDirName());
	}
}
