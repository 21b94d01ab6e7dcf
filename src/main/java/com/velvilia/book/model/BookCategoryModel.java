/*
 * Book category record that can travel through a Parcel, e.g. as the "cats" list in the arguments
 * of CategoryMoreFragmentDialog. The parcel constructor reads the three fields in the order
 * writeToParcel writes them: count, id, name. Any added field must be written and read at the same
 * position in both.
 */
package com.velvilia.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :书籍分类实体类
 */
public class BookCategoryModel extends BaseModel implements Parcelable {
	int sortCount;
	String sortID;
	String sortName;

	public int getSortCount() {
		return sortCount;
	}

	public void setSortCount(int sortCount) {
		this.sortCount = sortCount;
	}

	public String getSortID() {
		return sortID;
	}

	public void setSortID(String sortID) {
		this.sortID = sortID;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public BookCategoryModel() {
	}

	/**
	 * Reads must mirror writeToParcel one for one; a missed or extra read shifts every later
	 * field.
	 */
	protected BookCategoryModel(Parcel in) {
		sortCount = in.readInt();
		sortID = in.readString();
		sortName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sortCount);
		dest.writeString(sortID);
		dest.writeString(sortName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by Parcel to rebuild single items and arrays, e.g. for getParcelableArrayList.
	 */
	public static final Creator<BookCategoryModel> CREATOR = new Creator<BookCategoryModel>() {
		@Override
		public BookCategoryModel createFromParcel(Parcel in) {
			return new BookCategoryModel(in);
		}

		@Override
		public BookCategoryModel[] newArray(int size) {
			return new BookCategoryModel[size];
		}
	};
}
