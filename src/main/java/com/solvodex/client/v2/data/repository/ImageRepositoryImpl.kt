/*
 * Fetches images into Glide's disk cache and clears that cache, each as a Completable wrapped with
 * onIo.
 */
package com.solvodex.client.v2.data.repository

import com.bumptech.glide.Glide
import com.solvodex.client.base.ContextProvider
import com.solvodex.client.base.onIo
import com.solvodex.client.logger.Logger
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.v2.domain.DownloadImageModel
import com.solvodex.client.v2.domain.repository.ImageRepository
import io.reactivex.Completable

/**
 * Loads through Glide, so the downloaded images are the ones the screens find in its disk cache.
 */
class ImageRepositoryImpl(
    private val contextProvider: ContextProvider,
    private val imageMapper: ImageMapper
) : ImageRepository {

    override fun downloadImages(model: DownloadImageModel): Completable {
        return Completable
            .fromAction {
                val requests = Glide.with(contextProvider.get())
                // Items are fetched in the list's order; their priority is not read here.
                model.items.forEach { item ->
                    val url = imageMapper.map(model.images, item.image)
                    try {
                        // submit().get() blocks until the image is stored, so images are fetched
                        // one at a time.
                        requests.downloadOnly().load(url).submit().get()
                    } catch (e: Exception) {
                        // A failed image is logged and skipped, so one bad url does not fail the
                        // whole Completable.
                        Logger.log(Logger.Priority.WARN, TAG, "image not downloaded: $url", e)
                    }
                }
            }
            .onIo()
    }

    /**
     * Glide requires clearDiskCache to run off the main thread.
     */
    override fun clearCache(): Completable {
        return Completable
            .fromAction { Glide.get(contextProvider.get()).clearDiskCache() }
            .onIo()
    }

    private companion object {
        const val TAG = "ImageRepository"
    }
}
