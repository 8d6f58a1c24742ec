/*
 * Image entry that can travel through an Android Parcel. writeToParcel flattens its fields, and
 * CREATOR rebuilds the entry through the private constructor. The nested Image is written and read
 * by Image's own parcel code.
 */
package com.solvodex.client.v2.domain.model

import android.os.Parcel
import android.os.Parcelable

data class ImageWrapper(
        val imageWrapperId: Int,
        val image: Image,
        val sequence: Int,
        val caption: String?,
        val videoUrl: String?
) : Parcelable {
    /**
     * False when videoUrl is null or empty.
     */
    val hasVideo: Boolean
        get() = !videoUrl.isNullOrEmpty()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(imageWrapperId)
            image.writeToParcel(this, flags)
            writeInt(sequence)
            writeString(caption)
            writeString(videoUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageWrapper> = object : Parcelable.Creator<ImageWrapper> {
            override fun createFromParcel(source: Parcel): ImageWrapper = ImageWrapper(source)
            override fun newArray(size: Int): Array<ImageWrapper?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow writeToParcel's order exactly, because Parcel values carry no names, so
     * reordering either side corrupts every field read after it.
     */
    private constructor(source: Parcel) : this(
            source.readInt(),
            Image.CREATOR.createFromParcel(source),
            source.readInt(),
            source.readString(),
            source.readString()
    )
}
