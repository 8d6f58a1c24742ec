/*
 * Drives the home screen in Robolectric against a locally started BackendServer, signed in through
 * AppDriver. It checks the bottom bar's tabs and unread badge, the assistant thread list with its
 * phone menu and thread view, and the profile's save, validation and location-permission paths.
 * Each test reaches fragments through the activity's fragment managers and reads list content
 * straight from the ItemsAdapter. Setup must start the server before AppDriver builds the
 * activity, and teardown finishes the activity before stopping the server.
 */
package com.solvodex.client.ui.home

import android.Manifest
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreen
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenMapper.Companion.PHONE_NUMBER_BUTTON_ID
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreen
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.uikit.bottom_navigation.BottomView
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Home as Anna (signed in by her magic link) finds it after tapping a chat notification, against
 * the backend replacement: the bottom bar, the assistant tab and the profile tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeFlowTest {

    private lateinit var server: BackendServer
    private lateinit var activity: AppActivity

    private val bottomView get() = activity.findViewById<BottomView>(R.id.bottomView)
    /**
     * Reads each child of the bottom bar as a TextView; a missing bar gives an empty list, so
     * waitFor can poll this before home is built.
     */
    private val tabs get() = (0 until (bottomView?.childCount ?: 0)).map { (bottomView.getChildAt(it) as TextView).text.toString() }

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        activity = AppDriver(server).activity
        // Every test starts only once all four tabs exist, so tab lookups below do not hit an
        // unbuilt bar.
        waitFor { tabs.size == 4 }
    }

    @After
    fun tearDown() {
        activity.finish()
        server.stop()
    }

    @Test
    fun theBottomBarShowsTheTabsWithTheUnreadBadgeAndKeepsEachTab() {
        // The bullet after "Assistant" is the unread badge; the comparison is exact, so the badge
        // must be on that tab alone.
        waitFor { tabs == listOf("Explore", "My trips", "Assistant \u2022", "Profile") }
        // The same instance must come back after a round trip through another tab, so switching
        // tabs keeps the fragment rather than recreating it.
        val assistant = tab(Tab.ASSISTANT)
        select("Explore")
        activity.screenshot("home-explore")
        select("Assistant")
        assertSame(assistant, tab(Tab.ASSISTANT))
    }

    @Test
    fun theAssistantListsTheThreadsOpensOneAndCallsOrCopiesThePhone() {
        // A lambda, because the fragment in flowContainerView is replaced when a thread opens and
        // again on back, so it must be looked up afresh each time.
        val screen = { tab(Tab.ASSISTANT).childFragmentManager.findFragmentById(R.id.flowContainerView)!! }
        waitFor { rows(screen()).map { it.header.trim() } == listOf("Portugal on foot", "Dietary needs") }
        assertEquals(listOf("Anna Berg \u00b7 new messages", "Anna Berg"), rows(screen()).map { it.description })
        // The phone button is added separately from the rows, so the test waits for it before
        // opening its menu.
        waitFor { screen().requireView().findViewWithTag<View>(PHONE_NUMBER_BUTTON_ID) != null }
        activity.screenshot("home-assistant")

        // Entry 0 of the phone popup starts a dial intent; the number is the scheme-specific part
        // of its tel URI. Entry 1 copies the same number to the clipboard.
        phoneMenu(screen(), 0)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+44 20 7946 0001", dial.data!!.schemeSpecificPart)
        phoneMenu(screen(), 1)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("+44 20 7946 0001", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Tapping the first thread swaps the assistant list for a CommentsScreen, which is ready
        // once it shows three chat messages.
        list(screen()).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { (screen() as? CommentsScreen)?.let { items(it).filterIsInstance<ChatMessageItem>().size } == 3 }
        activity.screenshot("home-assistant-thread")
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { screen() is AssistantScreen }
    }

    @Test
    fun theProfileShowsTheUserSavesANameAndAllowsTheLocation() {
        select("Profile")
        val profile = tab(Tab.PROFILE)
        // Rows are the name, email, phone and location-permission status, in that order.
        waitFor { rows(profile).map { it.header } == listOf("Anna Berg", "anna@example.com", "+44 7700 900123", "Not allowed. Tap to allow.") }
        activity.screenshot("home-profile")

        val firstName = profile.requireView().findViewById<EditText>(R.id.firstNameView)
        assertEquals("Anna", firstName.text.toString())
        firstName.setText("Annie")
        profile.requireView().findViewById<View>(R.id.saveView).performClick()
        // The toast shows the saved full name and phone, and the sync response must already carry
        // the new first name, so the save reached the backend before the header row refreshes.
        waitFor { ShadowToast.getTextOfLatestToast() == "Saved: Annie Berg +44 7700 900123" }
        assertTrue(serverSync().contains("\"first_name\":\"Annie\""))
        waitFor { rows(profile).first().header == "Annie Berg" }

        // A name with a digit is refused with a toast instead of being saved.
        firstName.setText("Ann4")
        profile.requireView().findViewById<View>(R.id.saveView).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "A name cannot contain digits." }

        // home's location prompt refused once, the row asks again; the grant is reported and starts the position reports
        val app = activity.application
        // Denies the request that home made when it opened, before the row is tapped.
        answer(granted = false)
        Manifest.permission.ACCESS_FINE_LOCATION.let { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // The adapter also holds items that are not RowTwoLinesItem, so the last row's adapter
        // position is found with indexOf over all items.
        list(profile).findViewHolderForAdapterPosition(items(profile).indexOf(rows(profile).last()))!!.itemView.performClick()
        answer(granted = true)
        // A scheduled alarm shows that the grant started the position reports.
        waitFor { shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm() != null }
        // Syncing first makes the participant's location status read below come from the backend's
        // records.
        AppComponent.factory.syncRepository.syncData().blockingAwait()
        // Skips emissions without content and fails after ten seconds; the participant with user
        // id 1 of tour 1 must hold the status that was reported.
        val anna = AppComponent.factory.dataRepository.observeTourParticipants(1).filter { it.content != null }.timeout(10, TimeUnit.SECONDS)
            .blockingFirst().content!!.single { it.tourParticipantUser.tourParticipantUserId == 1 }
        assertEquals(LocationStatus.ALWAYS_WHILE_IN_USE, anna.tourParticipantUser.locationStatus)
    }

    /** Answers the foreground location request last made. */
    private fun answer(granted: Boolean) {
        // Waits until the activity has actually asked for fine location, since the request is made
        // asynchronously.
        waitFor { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true }
        val request = shadowOf(activity).lastRequestedPermission
        // Only a grant is recorded in the shadow application, so later permission checks agree
        // with the result delivered below.
        if (granted) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // Builds one result per requested permission, all granted or all denied, matching the
        // shape Android delivers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        settle(300)
    }

    /**
     * Tabs live in the child fragment manager of the fragment in containerView, tagged with the
     * enum name; either !! throws if the tab was never added.
     */
    private fun tab(tab: Tab): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.containerView)!!.childFragmentManager.findFragmentByTag(tab.name)!!

    private fun select(title: String) {
        // Matching by prefix lets "Assistant" find the tab whose title carries the badge.
        bottomView.getChildAt(tabs.indexOfFirst { it.startsWith(title) }).performClick()
        settle(300)
    }

    private fun list(screen: Fragment) = screen.requireView().findViewById<RecyclerView>(R.id.itemsView)

    /**
     * Lists every adapter item through getItem, including ones that are not rows.
     */
    private fun items(screen: Fragment) = (list(screen).adapter as ItemsAdapter).let { adapter -> (0 until adapter.itemCount).map(adapter::getItem) }

    private fun rows(screen: Fragment) = items(screen).filterIsInstance<RowTwoLinesItem>()

    private fun phoneMenu(screen: Fragment, entry: Int) {
        screen.requireView().findViewWithTag<View>(PHONE_NUMBER_BUTTON_ID).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(entry))
        settle(300)
    }

    /** The user's records as the replacement syncs them to her. */
    private fun serverSync(): String = (URL("${server.backendBaseUrl()}${server.operatorCode()}/client/sync/?after=0&type=tour").openConnection())
        .apply { setRequestProperty("Authorization", "Token ${AppComponent.factory.authStorage.accessToken}") }
        .getInputStream().use { it.readBytes().decodeToString() }
}
