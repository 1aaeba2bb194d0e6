/*
 * Parcelable wrapper around one image file path, so the picker can pass lists of images through
 * Intent extras; the path is its whole state.
 */
package com.aldabex.birthdaygreetingcardsmaker.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device image offered and returned by the picker, by its file path.
 */
public class ImageItem implements Parcelable {

    private String path;

    public ImageItem(String path) {
        this.path = path;
    }

    protected ImageItem(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written, and the Parcel constructor reads it back; any added field must
        // be written here and read there in the same order.
        dest.writeString(path);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
