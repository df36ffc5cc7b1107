package com.valriza.aidestudio.models;

/**
 * A file or folder entry of a browsed directory; the natural order of these entries ignores case.
 */
public class Manager implements Comparable<Manager> {

	private String dirName;
	private String dirPath;

	public Manager(String dirName, String dirPath) {
		this.dirName = dirName;
		this.dirPath = dirPath;
	}

	/**
	 * Get the file or folder name
	 */
	public String getDirName() {
		return dirName;
	}

	/**
	 * Get the file or folder path
	 */
	public String getDirPath() {
		return dirPath;
	}

	@Override
	public int compareTo(Manager item) {
		return this.dirName.compareToIgnoreCase(item.getDirName());
	}
}
