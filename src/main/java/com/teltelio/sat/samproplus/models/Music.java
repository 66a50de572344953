package com.teltelio.sat.samproplus.models;

import android.os.Parcel;

import app.model.QuranItem;

/**
 * A song of a music category: an item like a surah, whose image is its cover; handed to the music
 * player as a Parcelable list.
 */
public class Music extends QuranItem {

    protected Music(Parcel in) {
        super(in);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public String getCover() {
        return getImage();
    }
}
