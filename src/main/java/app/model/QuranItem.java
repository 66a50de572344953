package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A surah of a Quran category; handed to the player as a Parcelable list.
 */
public class QuranItem implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;

    protected QuranItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
    }

    public static final Creator<QuranItem> CREATOR = new Creator<QuranItem>() {
        @Override
        public QuranItem createFromParcel(Parcel in) {
            return new QuranItem(in);
        }

        @Override
        public QuranItem[] newArray(int size) {
            return new QuranItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
    }
}
