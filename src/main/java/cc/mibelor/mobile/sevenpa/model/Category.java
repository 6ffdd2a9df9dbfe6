package cc.mibelor.mobile.sevenpa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods category, passed between screens as a Parcelable. The Parcel constructor and
 * writeToParcel handle id and name in the same order.
 */
public class Category implements Parcelable {
    public String id;
    public String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
