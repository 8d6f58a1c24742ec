package com.solvodex.client.base

/**
 * One state of a loaded value for the screens: the content (kept while a refresh is loading or has
 * failed), whether a load is running and the last error.
 */
class Data<out T>(data: T? = null, val loading: Boolean = false, val error: Throwable? = null) {

    val content: T? = data

    /**
     * Equal only with equal content, flag and error. Throwable does not override equals, so two
     * separate errors make different states.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Data<*>) return false
        return content == other.content && loading == other.loading && error == other.error
    }

    override fun hashCode(): Int {
        var result = content?.hashCode() ?: 0
        result = 31 * result + loading.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Data(content=$content, loading=$loading, error=$error)"
}
