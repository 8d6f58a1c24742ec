package com.solvodex.client.permissions.check

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A permission request made by a presentation model: [check] asks for [permissions] (the system
 * dialog shows only for those not granted yet), [result] tells how it ended. The request reaches
 * the system once the control is bound to an activity with [bindTo].
 */
class PermissionControl(
    private val preferences: PermissionPreferences,
    vararg val permissions: String,
) {
    enum class Result { GRANTED, DENIED, DENIED_FOREVER }

    /**
     * PublishRelay: a check before bindTo subscribes is lost, and results reach only current
     * subscribers.
     */
    private val checks = PublishRelay.create<Unit>()
    private val results = PublishRelay.create<Result>()

    val result: Observable<Result> = results.hide()

    fun check() = checks.accept(Unit)

    internal fun onRequested() = permissions.forEach(preferences::setRequested)

    /** Denied and no rationale to show although asked before: the user chose "don't ask again". */
    internal fun onResult(activity: FragmentActivity, granted: Map<String, Boolean>) {
        // Granted means granted by the dialog or already held, e.g. permissions left out because
        // only missing ones were asked.
        val denied = permissions.filter { granted[it] != true && !isGranted(activity, it) }
        results.accept(
            when {
                denied.isEmpty() -> Result.GRANTED
                // DENIED_FOREVER only when no denied permission has a rationale; any rationale
                // makes it DENIED.
                denied.all { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> Result.DENIED_FOREVER
                else -> Result.DENIED
            }
        )
    }

    internal fun checks(): Observable<Unit> = checks

    internal fun isGranted(activity: FragmentActivity, permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    internal fun wasRequested(permission: String) = preferences.wasRequested(permission)
}

/**
 * Connects the control to the system permission dialog through a headless fragment kept in
 * [fragmentManager]; binding again (after the activity is recreated) replaces the earlier binding.
 */
fun PermissionControl.bindTo(activity: FragmentActivity, fragmentManager: FragmentManager) {
    // Tag includes the permissions, e.g. "permission:a, b", so each permission set gets its own
    // fragment.
    val tag = PermissionFragment.TAG + permissions.joinToString()
    val fragment = fragmentManager.findFragmentByTag(tag) as? PermissionFragment
        ?: PermissionFragment().also { fragmentManager.beginTransaction().add(it, tag).commitNow() }
    fragment.bind(activity, this)
}

class PermissionFragment : Fragment() {

    private var control: PermissionControl? = null
    private var activityRef: FragmentActivity? = null
    private var subscription: Disposable? = null

    /**
     * Registered at construction, as the result API requires it before the fragment is created.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        val control = control ?: return@registerForActivityResult
        val activity = activityRef ?: return@registerForActivityResult
        control.onResult(activity, granted)
    }

    internal fun bind(activity: FragmentActivity, control: PermissionControl) {
        // One subscription per fragment: rebinding drops the earlier control's checks.
        subscription?.dispose()
        this.control = control
        this.activityRef = activity
        subscription = control.checks().subscribe {
            val missing = control.permissions.filterNot { control.isGranted(activity, it) }
            // Nothing missing: reports GRANTED without a dialog.
            if (missing.isEmpty()) {
                control.onResult(activity, emptyMap())
            } else if (missing.all { control.wasRequested(it) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                // the system would not show its dialog again
                control.onResult(activity, emptyMap())
            } else {
                // The rationale is also absent before the first request, so this stored flag tells
                // a first request from a permanent denial.
                control.onRequested()
                // Only missing permissions are asked; onResult checks the rest again and counts
                // them as granted.
                launcher.launch(missing.toTypedArray())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
        control = null
        activityRef = null
    }

    internal companion object {
        const val TAG = "permission:"
    }
}
