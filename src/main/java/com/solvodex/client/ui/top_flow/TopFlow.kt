/*
 * Runs the first screen shown without a session. The fragment builds an e-mail field and two
 * buttons in code, and it forwards each tap's raw text to one of two actions in TopFlowPm. Both
 * actions trim the address and go through run, which flags progress and turns any failure into a
 * message on errorCommand. Each then either opens verification or makes home the root screen.
 * progressState is shared, so while one request runs, taps on either button are dropped and both
 * buttons are disabled.
 */
package com.solvodex.client.ui.top_flow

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
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.repository.AuthRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import me.dmdev.rxpm.action
import me.dmdev.rxpm.bindTo
import me.dmdev.rxpm.command
import me.dmdev.rxpm.skipWhileInProgress
import me.dmdev.rxpm.state
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The first screen without a session: either a sign-in code is e-mailed (and typed in on the
 * next screen), or the app is used without signing in, in a restricted session.
 */
class TopFlowPm(
    private val authRepository: AuthRepository,
    private val navigationHandler: NavigationHandler,
    private val inputData: TopFlowContract.InputData,
    services: Services
) : BasePm(services) {

    /**
     * Both actions read this through skipWhileInProgress, and only run sets it. It is true from
     * subscription until the request ends or is cancelled.
     */
    val progressState = state(false)
    /**
     * Carries one-off texts: either the empty-address notice or a failed request's message.
     */
    val errorCommand = command<String>()

    val sendCodeAction = action<String> {
        map { it.trim() }
            .doOnNext { if (it.isEmpty()) errorCommand accept services.resources.getString(R.string.top_flow_email_empty) }
            .filter { it.isNotEmpty() }
            .skipWhileInProgress(progressState)
            .switchMapCompletable { email ->
                run(authRepository.sendMagicLink(email).toSingleDefault(Unit)) { openVerification(email) }
            }
            .toObservable<Unit>()
    }

    /** A known e-mail can't get a session without its magic link: the link is sent instead. */
    val continueAction = action<String> {
        // Unlike sending a code, an empty address is allowed here: checkUser then gets null, and
        // its answer decides alone. For a non-empty address that checkUser answers false, a magic
        // link is sent and the result becomes false, which routes to verification.
        map { it.trim() }
            .skipWhileInProgress(progressState)
            .switchMapCompletable { email ->
                val request = authRepository.checkUser(email.ifEmpty { null }).flatMap { started ->
                    if (started || email.isEmpty()) Single.just(started)
                    else authRepository.sendMagicLink(email).toSingleDefault(false)
                }
                run(request) { started ->
                    if (started) {
                        // A home target given to this screen wins over the default from
                        // navigationHandler, and it is then combined with whether the login is
                        // restricted.
                        val homeInput = inputData.homeInput ?: navigationHandler.homeInput()
                        router.newRootScreen(AppScreen.HomeFlow(navigationHandler.homeInput(homeInput, authRepository.isRestrictedLogin())))
                    } else {
                        openVerification(email)
                    }
                }
            }
            .toObservable<Unit>()
    }

    private fun openVerification(email: String) {
        // navigateTo keeps this screen beneath verification. The home target is passed on so it
        // survives the sign-in.
        router.navigateTo(AppScreen.AuthVerification(AuthVerificationScreenContract.InputData(email, null, inputData.homeInput)))
    }

    /**
     * Wraps each request for both actions. Progress is set on subscribe and cleared in doFinally
     * on success, error or cancellation by switchMap. onDone and the error message run on the main
     * thread. Errors are reported and then swallowed by onErrorComplete, because an error reaching
     * the action chain would end it and later taps would do nothing.
     */
    private fun <T : Any> run(request: Single<T>, onDone: (T) -> Unit): Completable =
        request.doOnSubscribe { progressState accept true }
            .doFinally { progressState accept false }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(onDone)
            .doOnError { errorCommand accept (it.backendMessage() ?: services.resources.getString(R.string.top_flow_error)) }
            .ignoreElement()
            .onErrorComplete()

    /** The message of a refusal's error body ({"message": ...}), as DataRepositoryImpl.saveUser reads one. */
    private fun Throwable.backendMessage(): String? =
        (this as? HttpException)?.response()?.errorBody()?.string()
            ?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
            ?.takeIf { it.isNotEmpty() }
}

class TopFlow : PmFragment<TopFlowContract.InputData, TopFlowPm>() {

    private lateinit var emailView: EditText
    private lateinit var sendCodeView: Button
    private lateinit var continueView: Button
    private lateinit var progressView: ProgressBar
    private lateinit var errorView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The padding is 24dp in pixels, e.g. 48px at density 2, and three times that (144px) is
        // used on top.
        val padding = (24 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding * 3, padding, padding)
            addView(TextView(context).apply {
                textSize = 22f
                setText(R.string.top_flow_title)
            })
            emailView = EditText(context).apply {
                setHint(R.string.top_flow_email_hint)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            addView(emailView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            sendCodeView = Button(context).apply { setText(R.string.top_flow_send_code) }
            addView(sendCodeView)
            continueView = Button(context).apply { setText(R.string.top_flow_continue) }
            addView(continueView)
            progressView = ProgressBar(context)
            addView(progressView)
            errorView = TextView(context)
            addView(errorView)
        }
    }

    override fun onBindPresentationModel(pm: TopFlowPm) {
        super.onBindPresentationModel(pm)
        // Each tap clears the previous error before passing on the field's untrimmed text; the
        // actions do the trimming.
        sendCodeView.setOnClickListener {
            errorView.text = null
            pm.sendCodeAction.consumer.accept(emailView.text.toString())
        }
        continueView.setOnClickListener {
            errorView.text = null
            pm.continueAction.consumer.accept(emailView.text.toString())
        }
        // While a request runs, the spinner shows and both buttons are disabled. state(false)
        // starts it hidden.
        pm.progressState bindTo {
            progressView.visibility = if (it) View.VISIBLE else View.GONE
            sendCodeView.isEnabled = !it
            continueView.isEnabled = !it
        }
        pm.errorCommand bindTo { errorView.text = it }
    }

    override fun providePresentationModel() = TopFlowPm(
        authRepository = AppComponent.factory.authRepository,
        navigationHandler = NavigationHandler(),
        inputData = inputData,
        services = AppComponent.factory.services
    )

    companion object {
        fun newInstance(inputData: TopFlowContract.InputData?) = TopFlow().apply {
            // A null input becomes InputData(null), so arguments are always set and carry no home
            // target.
            arguments = (inputData ?: TopFlowContract.InputData(null)).toBundle()
        }
    }
}
