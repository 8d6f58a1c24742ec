// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). Its service can't be
// reached here, so the registration token is made on the device (a random id) and kept in the app's
// private preferences until deleteToken().
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    private val preferences get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val token: Task<String>
        get() = synchronized(this) {
            val token = preferences.getString(KEY_TOKEN, null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_TOKEN, it).apply() }
            Tasks.forResult(token)
        }

    fun deleteToken(): Task<Void?> {
        preferences.edit().remove(KEY_TOKEN).apply()
        return Tasks.forResult(null)
    }

    companion object {
        private const val PREFS = "com.google.firebase.messaging"
        private const val KEY_TOKEN = "token"
        private var instance: FirebaseMessaging? = null

        /** Like the real one, it needs the running application (there FirebaseApp, set up at process start). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseMessaging = instance ?: FirebaseMessaging(currentApplication()).also { instance = it }

        private fun currentApplication(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
                ?: throw IllegalStateException("FirebaseMessaging used before the application was created")
    }
}
