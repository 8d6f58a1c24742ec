package com.solvodex.client.v2.domain.repository

import com.solvodex.client.v2.domain.DownloadImageModel
import io.reactivex.Completable

/**
 * Images kept on the device so they show without a connection.
 */
interface ImageRepository {

    /**
     * Downloads the images into the image cache in the order of the items; ones already there are
     * not loaded again. An image that fails is skipped.
     */
    fun downloadImages(model: DownloadImageModel): Completable

    /**
     * Empties the image cache, so later downloadImages calls fetch every image again.
     */
    fun clearCache(): Completable
}
