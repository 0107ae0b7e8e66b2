/*
 * Holds one wallpaper's large image address and parcels it as a single nullable string.
 */
package com.example.testwallpaper.data.api.responseModel

import android.os.Parcel
import android.os.Parcelable

data class Wallpaper(val wallpaper_large: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wallpaper_large)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Parcelable finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(parcel: Parcel) = Wallpaper(parcel.readString())

        override fun newArray(size: Int): Array<Wallpaper?> = arrayOfNulls(size)
    }
}
