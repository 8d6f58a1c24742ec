/*
 * Defines the file operations the data layer relies on, namely the private files directory, output
 * streams, URL-based extension and name lookup, and shareable file URIs. It also groups known
 * extensions into image, audio and other categories.
 */
package com.solvodex.client.v2.data

import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream

interface FileSystem {

    fun getFilesDir(): File

    @Throws(FileNotFoundException::class)
    fun getOutputStream(fileName: String): OutputStream

    fun tryToGetFileExtension(url: String): String

    fun getFileName(url: String): String

    fun getFileUri(file: File): String

    companion object {
        const val MP3_EXT = "mp3"
        const val PDF_EXT = "pdf"
        const val WAV_EXT = "wav"
        const val KML_EXT = "kml"

        /**
         * Each list holds extensions without a leading dot and in lower case, so a value to be
         * checked against them needs the same form.
         */
        val IMAGE_FILES = listOf("png", "jpeg", "jpg")
        /**
         * These lists reuse the constants above, while the image extensions are written out
         * directly.
         */
        val OTHER_FILES = listOf(KML_EXT, PDF_EXT)
        val AUDIO_FILES = listOf(MP3_EXT, WAV_EXT)
    }
}
