package com.solvodex.client.v2.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An image on the image server: the url is built from the settings' base, the prefix, a size and
 * the suffix.
 */
data class Image(
    val prefix: String,
    val suffix: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order must match the reads in the private constructor.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(prefix)
        out.writeString(suffix)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image = Image(source)
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }

    /**
     * A null string reads back as empty, so an Image never holds null.
     */
    private constructor(source: Parcel) : this(
        source.readString().orEmpty(),
        source.readString().orEmpty()
    )
}
