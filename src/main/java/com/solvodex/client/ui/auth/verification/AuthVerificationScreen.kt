/*
 * Signs in with a code, using a presentation model and a fragment whose layout is built in code.
 * The submit button sends the typed text to verifyAction. The model trims the text, drops empty
 * input, ignores input while a sign-in runs, and calls signInWithMagicCode. Success makes the home
 * flow the new root screen; failure emits a message shown under the button. A code passed in the
 * input is submitted once when the model is created. progressState drives both the spinner and the
 * button's enabled state.
 */
package com.solvodex.client.ui.auth.verification

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.base.toBundle
import com.solvodex.client.ui.app.NavigationHandler
import com.solvodex.client.ui.app.PmFragment
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.repository.AuthRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import me.dmdev.rxpm.action
import me.dmdev.rxpm.bindProgress
import me.dmdev.rxpm.bindTo
import me.dmdev.rxpm.command
import me.dmdev.rxpm.skipWhileInProgress
import me.dmdev.rxpm.state

/** Signs in with the code of a magic link, typed in or taken from the opened link. */
class AuthVerificationScreenPm(
    private val authRepository: AuthRepository,
    private val navigationHandler: NavigationHandler,
    private val inputData: AuthVerificationScreenContract.InputData,
    services: Services
) : BasePm(services) {

    /**
     * Set to true by bindProgress while signInWithMagicCode runs and back to false when it ends.
     */
    val progressState = state(false)
    val errorCommand = command<String>()

    val verifyAction = action<String> {
        // " 123 " becomes "123"; blank text is dropped. skipWhileInProgress discards codes sent
        // during a running sign-in, so a second tap starts nothing. onErrorComplete turns a
        // failure into completion after the message is sent, which keeps the action alive for
        // another try.
        map { it.trim() }
            .filter { it.isNotEmpty() }
            .skipWhileInProgress(progressState)
            .switchMapCompletable { code ->
                authRepository.signInWithMagicCode(code)
                    .bindProgress(progressState)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        // newRootScreen replaces the back stack. The home input from the arguments
                        // wins, and navigationHandler supplies one when it is null.
                        router.newRootScreen(AppScreen.HomeFlow(inputData.homeInput ?: navigationHandler.homeInput()))
                    }
                    .doOnError { errorCommand accept services.resources.getString(R.string.auth_verification_error) }
                    .onErrorComplete()
            }
            .toObservable<Unit>()
    }

    override fun onCreate() {
        super.onCreate()
        // A code from the input is verified at once, without a tap; the fragment also puts it in
        // the field.
        inputData.code?.let { verifyAction.consumer.accept(it) }
    }
}

class AuthVerificationScreen : PmFragment<AuthVerificationScreenContract.InputData, AuthVerificationScreenPm>() {

    private lateinit var codeView: EditText
    private lateinit var submitView: Button
    private lateinit var progressView: ProgressBar
    private lateinit var errorView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 24dp in pixels, e.g. 48 at density 2.0; the top padding is three times that, 144.
        val padding = (24 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding * 3, padding, padding)
            addView(TextView(context).apply {
                textSize = 22f
                setText(R.string.auth_verification_title)
            })
            addView(TextView(context).apply {
                // The description is shown, formatted with the address, only when an email is
                // given.
                text = inputData.email?.let { getString(R.string.auth_verification_description, it) }
                visibility = if (inputData.email != null) View.VISIBLE else View.GONE
            })
            codeView = EditText(context).apply {
                setHint(R.string.auth_verification_code_hint)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                inputData.code?.let { setText(it) }
            }
            addView(codeView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            submitView = Button(context).apply { setText(R.string.auth_verification_submit) }
            addView(submitView)
            progressView = ProgressBar(context)
            addView(progressView)
            errorView = TextView(context)
            addView(errorView)
        }
    }

    override fun onBindPresentationModel(pm: AuthVerificationScreenPm) {
        super.onBindPresentationModel(pm)
        submitView.setOnClickListener {
            // The previous error is cleared before each submit.
            errorView.text = null
            pm.verifyAction.consumer.accept(codeView.text.toString())
        }
        pm.progressState bindTo {
            progressView.visibility = if (it) View.VISIBLE else View.GONE
            // The button stays disabled while a sign-in runs.
            submitView.isEnabled = !it
        }
        pm.errorCommand bindTo { errorView.text = it }
    }

    override fun providePresentationModel() = AuthVerificationScreenPm(
        authRepository = AppComponent.factory.authRepository,
        navigationHandler = NavigationHandler(),
        inputData = inputData,
        services = AppComponent.factory.services
    )

    companion object {
        // A null input becomes an input with all fields null: no description, no prefilled or
        // automatic code, and the home input comes from NavigationHandler.
        fun newInstance(inputData: AuthVerificationScreenContract.InputData?) = AuthVerificationScreen().apply {
            arguments = (inputData ?: AuthVerificationScreenContract.InputData(null, null, null)).toBundle()
        }
    }
}
