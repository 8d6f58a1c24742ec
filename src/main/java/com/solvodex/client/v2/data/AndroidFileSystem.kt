/*
 * Implements the file abstraction on top of an Android Context. It writes files into the app's
 * private files directory and derives file extensions and names from URL strings. It also turns
 * files into content URIs through a FileProvider. Extension and name lookups are memoised per URL
 * in two maps that last as long as this instance, and getFileName fills the extension map as a
 * side effect.
 */
package com.solvodex.client.v2.data

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.core.content.FileProvider
import com.solvodex.client.BuildConfig
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream

class AndroidFileSystem(private val context: Context) : FileSystem {

    /**
     * Both maps are keyed by the exact URL string, so two spellings of the same resource are
     * cached separately, and the first result stored for a URL is returned from then on.
     */
    private val extensions = mutableMapOf<String, String>()
    private val fileNames = mutableMapOf<String, String>()

    override fun getFilesDir(): File = context.filesDir

    @Throws(FileNotFoundException::class)
    override fun getOutputStream(fileName: String): OutputStream {
        // openFileOutput writes into the same directory that getFilesDir returns, and MODE_PRIVATE
        // replaces any existing file with that name rather than appending to it.
        return DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))
    }

    override fun tryToGetFileExtension(url: String): String = extensions.getOrPut(url) {
        MimeTypeMap.getFileExtensionFromUrl(url)
    }

    /**
     * The extension goes through tryToGetFileExtension, so it is cached as well, and its MIME type
     * lets guessFileName choose a suitable name; for example, a URL ending in /docs/guide.pdf
     * gives "pdf", then "application/pdf", then "guide.pdf".
     */
    override fun getFileName(url: String): String = fileNames.getOrPut(url) {
        val extension = tryToGetFileExtension(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        // Passing null for the content disposition means the name is derived only from the URL and
        // the guessed MIME type.
        URLUtil.guessFileName(url,null,mimeType)
    }

    override fun getFileUri(file: File): String {
        // The authority is the application id, so it must match a FileProvider declared with that
        // authority, and the file must lie under one of its configured paths; otherwise
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
            context,
            BuildConfig.APPLICATION_ID,
            file
        ).toString()
    }
}
