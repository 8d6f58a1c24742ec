/*
 * Returns the file uri of the downloaded copy when one exists, otherwise the url unchanged.
 */
package com.solvodex.client.v2.domain.browser

import com.solvodex.client.v2.domain.repository.FileRepository

class UrlProviderImpl(private val fileRepository: FileRepository) : UrlProvider {

    override fun getUrl(url: String): String =
        fileRepository.getLocalFile(url)?.let { fileRepository.getFileUri(it) } ?: url
}
