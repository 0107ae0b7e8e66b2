/*
 * Holds one sticker pack as Gson reads it from the JSON, and passes it between screens as a
 * Parcelable, as StickerAdapter does in the "stickerpack" extra. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them; a field added to one side only shifts
 * every later read.
 */
package com.example.testwallpaper.data.api.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerPacksItem implements Parcelable {

    /**
     * Integer rather than int, so a missing identifier stays null; the provider compares it as
     * text.
     */
    @SerializedName("identifier")
    public Integer identifier;

    @SerializedName("name")
    public String name;

    @SerializedName("publisher")
    public String publisher;

    @SerializedName("tray_image_file")
    public String trayImageFile;

    @SerializedName("android_play_store_link")
    public String android_play_store_link;

    @SerializedName("publisher_email")
    public String publisher_email;

    @SerializedName("publisher_website")
    public String publisher_website;

    @SerializedName("privacy_policy_website")
    public String privacy_policy_website;

    @SerializedName("license_agreement_website")
    public String license_agreement_website;

    @SerializedName("cat_id")
    public String cat_id;

    /**
     * Kept as text; the provider treats the pack as animated only when this equals "true",
     * ignoring case.
     */
    @SerializedName("animated_sticker_pack")
    public String animatedStickerPack;

    /**
     * size and downloads are shown verbatim by StickerAdapter.
     */
    @SerializedName("size")
    public String size;

    @SerializedName("downloads")
    public String downloads;

    @SerializedName("stickers")
    public List<StickersItem> stickers;

    /**
     * A no-argument constructor that Gson can use when parsing.
     */
    public StickerPacksItem() {
    }

    protected StickerPacksItem(Parcel in) {
        // readValue restores null as well as a number, matching writeValue.
        identifier = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        android_play_store_link = in.readString();
        publisher_email = in.readString();
        publisher_website = in.readString();
        privacy_policy_website = in.readString();
        license_agreement_website = in.readString();
        cat_id = in.readString();
        animatedStickerPack = in.readString();
        size = in.readString();
        downloads = in.readString();
        // A null list written by writeTypedList reads back as null here.
        stickers = in.createTypedArrayList(StickersItem.CREATOR);
    }

    /**
     * Returns the list itself, which is null when the JSON had no stickers.
     */
    public List<StickersItem> getStickers() {
        return stickers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(android_play_store_link);
        dest.writeString(publisher_email);
        dest.writeString(publisher_website);
        dest.writeString(privacy_policy_website);
        dest.writeString(license_agreement_website);
        dest.writeString(cat_id);
        dest.writeString(animatedStickerPack);
        dest.writeString(size);
        dest.writeString(downloads);
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild the pack from a Parcel.
     */
    public static final Creator<StickerPacksItem> CREATOR = new Creator<StickerPacksItem>() {
        @Override
        public StickerPacksItem createFromParcel(Parcel in) {
            return new StickerPacksItem(in);
        }

        @Override
        public StickerPacksItem[] newArray(int size) {
            return new StickerPacksItem[size];
        }
    };
}
