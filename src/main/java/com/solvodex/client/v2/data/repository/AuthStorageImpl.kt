/*
 * Persists the client's authentication and session state in one private SharedPreferences file,
 * exposing each value as a property whose getter reads a key and whose setter writes it inside an
 * edit block. The installation and session ids are created as random UUIDs on first read, stored,
 * and then reused. Object-valued entries are stored as Gson JSON strings and decoded on read,
 * giving null when the entry is missing or cannot be parsed. The restricted-login flag and the
 * email can also be watched as RxJava observables that emit the current value on subscribe and
 * again whenever that key changes.
 */
package com.solvodex.client.v2.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.solvodex.client.base.Optional
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.models.response.AuthResponse
import com.solvodex.client.v2.data.models.response.TwilioTokensResponse
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.disposables.Disposables

import java.util.UUID

internal class AuthStorageImpl(private val gson: Gson, private val context: Context) : AuthStorage {

    /**
     * Every property below reads and writes this single file; the androidx edit extension applies
     * changes without blocking by default.
     */
    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    init {
        // Reading both ids here creates and stores them at construction if absent, so later reads
        // return the same values.
        Logger.log(Logger.Priority.INFO, null, "initialized with installationId=$installationId, sessionId=$sessionId")
    }

    override var accessToken: String? get() = pref.getString(ACCESS_TOKEN_KEY, null)

        set(value) {
        pref.edit {
            putString(ACCESS_TOKEN_KEY, value)
        }
    }

    override var isEmailVerified: Boolean get() = pref.getBoolean(EMAIL_VERIFIED_KEY, false)

        set(value) {
        pref.edit {
            putBoolean(EMAIL_VERIFIED_KEY, value)
        }
    }

    /**
     * Defaults to true, so a user counts as restricted until false is explicitly stored.
     */
    override var isRestrictedLogin: Boolean get() = pref.getBoolean(RESTRICTED_LOGIN_KEY, true)

        set(value) {
        pref.edit {
            putBoolean(RESTRICTED_LOGIN_KEY, value)
        }
    }

    override var userEmail: String? get() = pref.getString(EMAIL_KEY, null)

        set(value) {
        pref.edit {
            putString(EMAIL_KEY, value)
        }
    }

    /**
     * Each read of this property builds a new observable, and each subscription registers its own
     * listener.
     */
    override val isRestrictedLoginObservable: Observable<Boolean> get() {
        return Observable.create<Boolean> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                    if (key == RESTRICTED_LOGIN_KEY && !it.isDisposed) {
                        // Emits the re-read stored value rather than using the listener arguments,
                        // and only for this one key.
                        it.onNext(isRestrictedLogin)
                    }
                }
            // The listener is registered before the initial emission, so a change made right after
            // the first read is still delivered.
            pref.registerOnSharedPreferenceChangeListener(listener)
            if (!it.isDisposed) {
                it.onNext(isRestrictedLogin)
            }
            // Disposing the subscription unregisters the listener; without this, the listener
            // would keep receiving changes after the subscriber is gone.
            it.setDisposable(Disposables.fromAction {
                pref.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }
    }

    override val userEmailObservable: Observable<Optional<String>> get() {
        return Observable.create<Optional<String>> {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                    if (key == EMAIL_KEY && !it.isDisposed) {
                        // RxJava 2 rejects null items, so a missing email is emitted as an empty
                        // Optional instead.
                        val email = userEmail
                        if (email == null)
                            it.onNext(Optional.empty())
                        else
                            it.onNext(Optional.of(email))
                    }
                }
            pref.registerOnSharedPreferenceChangeListener(listener)
            if (!it.isDisposed) {
                val email = userEmail
                if (email == null)
                    it.onNext(Optional.empty())
                else
                    it.onNext(Optional.of(email))
            }
            it.setDisposable(Disposables.fromAction {
                pref.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }
    }

    /**
     * Lazily creates and persists a random UUID on first read, so every later call returns the
     * same id until the setter replaces or clears it; after null is stored, the next read
     * creates a new one.
     */
    override var sessionId: String? get() {
        var value = pref.getString(SESSION_ID_KEY, null)
        if (value == null) {
            value = UUID.randomUUID().toString()
            // Stores the value through the setter, so the next read finds it and does not generate
            // another id.
            sessionId = value
            Logger.log(Logger.Priority.INFO, null, "new session id generated $value")
        }
        return value
    }

        set(value) {
        pref.edit {
            putString(SESSION_ID_KEY, value)
        }
    }

    override val installationId: String get() {
        var value = pref.getString(INSTALL_ID_KEY, null)
        if (value == null) {
            value = UUID.randomUUID().toString()
            // There is no setter, so once stored this id changes only if the preference file
            // itself is cleared.
            pref.edit {
                putString(INSTALL_ID_KEY, value)
            }
            Logger.log(Logger.Priority.INFO, null, "new installation id generated $value")
        }
        return value
    }

    /**
     * Returns 0 when no user id has been stored.
     */
    override var userId: Int get() = pref.getInt(USER_ID_KEY, 0)

        set(value) {
        pref.edit {
            putInt(USER_ID_KEY, value)
        }
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to decode.
     */
    override var twilioTokensResponse: TwilioTokensResponse? get() =
        getObject(pref, TWILIO_TOKENS_RESPONSE, null)

        set(value) {
        pref.edit {
            putObject(TWILIO_TOKENS_RESPONSE, value)
        }
    }

    override var tempAuthResponse: AuthResponse? get() =
        getObject(pref, TEMP_USER_RESPONSE, null)

        set(value) {
        pref.edit {
            putObject(TEMP_USER_RESPONSE, value)
        }
    }

    override var twistId: String? get() = pref.getString(TWIST_ID_KEY, null)

        set(value) {
        pref.edit {
            putString(TWIST_ID_KEY, value)
        }
    }

    override var twistApiKey: String? get() = pref.getString(TWIST_API_KEY, null)

        set(value) {
        pref.edit {
            putString(TWIST_API_KEY, value)
        }
    }

    override var twistWorkspaceId: String? get() = pref.getString(TWIST_WORKPLACE_ID_KEY, null)

        set(value) {
        pref.edit {
            putString(TWIST_WORKPLACE_ID_KEY, value)
        }
    }

    override var isStaff: Boolean get() = pref.getBoolean(IS_STAFF_KEY, false)

        set(value) {
        pref.edit {
            putBoolean(IS_STAFF_KEY, value)
        }
    }

    override var isLocationRequired: Boolean get() = pref.getBoolean(LOCATION_REQUIRED, false)

        set(value) {
        pref.edit {
            putBoolean(LOCATION_REQUIRED, value)
        }
    }

    private fun <T> SharedPreferences.Editor.putObject(key: String, value: T) {
        // Passing a null string to putString removes the key, so storing null clears the entry and
        // the getter then returns its default.
        putString(key, if (value == null) null else gson.toJson(value))
    }

    /**
     * Reified T lets T::class.java name the Gson target class; for example, tempAuthResponse
     * resolves it to AuthResponse. Reified type parameters require the function to be inline.
     */
    @Suppress("NOTHING_TO_INLINE")
    private inline fun <reified T> getObject(
        pref: SharedPreferences,
        key: String,
        defValue: T
    ): T {
        val json = pref.getString(key, null)
        return if (json == null) {
            defValue
        } else {
            try {
                gson.fromJson(json, T::class.java)
            } catch (t: Throwable) {
                defValue
            }
        }
    }

    private companion object {
        /**
         * These strings are the stored keys; renaming one leaves previously saved values
         * unreachable.
         */
        const val PREF_NAME = "login_storage"
        const val EMAIL_VERIFIED_KEY = "email_verified"
        const val ACCESS_TOKEN_KEY = "access_token"
        const val SESSION_ID_KEY = "session_id"
        const val INSTALL_ID_KEY = "install_id"
        const val USER_ID_KEY = "user_id"
        const val TEMP_USER_RESPONSE = "temp_user_response"
        const val TWILIO_TOKENS_RESPONSE = "twilio_tokens_response"
        const val TWIST_ID_KEY = "twist_id"
        const val TWIST_API_KEY = "twist_api_key"
        const val TWIST_WORKPLACE_ID_KEY = "twist_workplace_id"
        const val EMAIL_KEY = "email"
        const val RESTRICTED_LOGIN_KEY = "restricted_login"
        const val IS_STAFF_KEY = "is_staff"
        const val LOCATION_REQUIRED = "location_required"
    }
}
