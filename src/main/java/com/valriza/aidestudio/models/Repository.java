package com.valriza.aidestudio.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A project shared by a user, as listed by the repositories server. It is Parcelable so the list
 * survives activity recreation.
 */
public class Repository implements Parcelable {

	private String url;
	private String name;
	private String author;
	private String description;
	private String date;
	private int type;

	public Repository(String url, String name, String author, String description, String date, int type) {
		this.url = url;
		this.name = name;
		this.author = author;
		this.description = description;
		this.date = date;
		this.type = type;
	}

	protected Repository(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	/**
	 * 0 for an Android project, any other value for a console project.
	 */
	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(author);
		dest.writeString(description);
		dest.writeString(date);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Repository> CREATOR = new Parcelable.Creator<Repository>() {
		@Override
		public Repository createFromParcel(Parcel in) {
			return new Repository(in);
		}

		@Override
		public Repository[] newArray(int size) {
			return new Repository[size];
		}
	};
}
