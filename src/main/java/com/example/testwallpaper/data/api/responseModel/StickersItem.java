/*
 * Holds one sticker's emoji tags and image file name, read by Gson and parcelled inside
 * StickerPacksItem's typed list. Reads in the Parcel constructor follow the write order in
 * writeToParcel.
 */
package com.example.testwallpaper.data.api.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickersItem implements Parcelable {

    @SerializedName("emojis")
    public List<String> emojis;

    @SerializedName("image_file")
    public String imageFile;

    public StickersItem(List<String> emojis, String imageFile) {
        this.emojis = emojis;
        this.imageFile = imageFile;
    }

    protected StickersItem(Parcel in) {
        // createStringArrayList restores a null list as null, matching writeStringList.
        emojis = in.createStringArrayList();
        imageFile = in.readString();
    }

    /**
     * File name only; StickerAdapter prefixes it with the server and uploads path.
     */
    public String getImageFile() {
        return imageFile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emojis);
        dest.writeString(imageFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickersItem> CREATOR = new Creator<StickersItem>() {
        @Override
        public StickersItem createFromParcel(Parcel in) {
            return new StickersItem(in);
        }

        @Override
        public StickersItem[] newArray(int size) {
            return new StickersItem[size];
        }
    };
}
