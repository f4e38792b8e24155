/*
 * Exercises the consent modules under Robolectric, resolving each one from the Koin graph with a
 * Cmp configuration as the injection parameter. The tests drive the Sourcepoint SDK's ConsentView
 * directly through choose and customAction, and drive the PrenlyCmp module's list dialog through
 * its shadow. They then check the status stream, hasConsentFor, debugConsentFor and the consent
 * report. Work posted to the main looper only runs when idle() is called, so tests idle after
 * creating activities and before reading state. One module instance outlives the activities it is
 * shown in, and the lifecycle checks rely on this.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.sourcepoint.cmplibrary.creation.SpCmpBuilder
import com.sourcepoint.cmplibrary.creation.delegate.ConsentView
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.ActionType
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import android.app.AlertDialog
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import se.synenia.media.reader.consentmanagement.ConsentManagementModule.CmpModuleStatus
import se.synenia.media.reader.consentmanagement.action.DefaultActionHandler
import se.synenia.media.reader.consentmanagement.action.ObleraActionHandler
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import se.synenia.prenly.domain.consentmanagement.SourcepointCmp
import unnamed.ActionHandlerType
import unnamed.AppVariantConfig
import unnamed.SecurePreferences
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConsentManagementTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Purpose-to-ID mapping used by every Sourcepoint test: ANALYTICS needs c1, ADVERTISING needs
     * both c2 and c3, and MARKETING and NECESSARY have no entry. The debug reasons asserted below
     * depend on this; pm-1 is what the settings dialog later exposes as privacyManagerId.
     */
    private val config = SourcepointCmp.Config(1, 2, "reader", "pm-1",
        mapOf(Purpose.ANALYTICS to listOf("c1"), Purpose.ADVERTISING to listOf("c2", "c3")))

    /**
     * Each call asks Koin for the module with the given Cmp as parameter, so the factory decides
     * whether an existing instance is reused.
     */
    private fun module(cmp: Cmp?) = GlobalContext.get().get<ConsentManagementModule> { parametersOf(cmp) }

    /**
     * Runs the tasks queued on the main looper so far, letting posted work such as
     * lifecycle-driven status changes complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The view the module's SDK shows in the activity. */
    private fun shownConsentView(activity: Activity): ConsentView? {
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        // The SDK adds its view as a child of the content frame; taking the last match picks the
        // most recently shown one, and null means no message is on screen.
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ConsentView>().lastOrNull()
    }

    @Test
    fun koinPicksTheModuleForTheConfiguration() {
        // A missing configuration and NoCmp both map to the same singleton, an equal Sourcepoint
        // configuration reuses the instance, and a new version string forces a fresh one.
        assertSame(NoCmpModule, module(null))
        assertSame(NoCmpModule, module(NoCmp))
        assertTrue(module(PrenlyCmp(listOf(Purpose.ANALYTICS))) is PrenlyCmpModule)
        val sourcepoint = module(SourcepointCmp("v1", config))
        assertSame(sourcepoint, module(SourcepointCmp("v1", config)))
        val changed = module(SourcepointCmp("v2", config))
        assertNotSame(sourcepoint, changed)
        assertTrue(changed.matchesConfiguration(SourcepointCmp("v2", config)))
        assertFalse(changed.matchesConfiguration(null))
    }

    @Test
    fun noCmpGrantsEverything() {
        val module = module(null)
        // The no-CMP module reports INITIALIZED once and completes at subscription, so subscribers
        // never wait on it.
        module.subscribeForCmpStatusChanges().test().assertValues(CmpModuleStatus.INITIALIZED).assertComplete()
        assertTrue(module.hasConsentFor(Feature.ADVERTISING, listOf(Purpose.ADVERTISING)))
        assertFalse(module.shouldDisplayConsentIntroDialog())
        assertTrue(module.getConsentReport().isNoCmp())
    }

    @Test
    fun sourcepointFollowsTheConsentsGivenInItsDialogs() {
        val module = module(SourcepointCmp("v1", config))
        val statuses = module.subscribeForCmpStatusChanges().test()
        // Before any dialog has saved a choice there are no stored consents, and the debug reason
        // says so.
        assertFalse(module.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS)))
        assertEquals(false to "Failed to load user consents", module.debugConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS)))

        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        idle()
        // Setting up the activity and idling yields INITIALIZED only; no consent change has
        // happened yet.
        statuses.assertValues(CmpModuleStatus.INITIALIZED)
        module.displayCmpIntroDialog(controller.get())
        val message = shownConsentView(controller.get())!!
        // The intro message carries no privacy manager ID; only the settings dialog does.
        assertNull(message.privacyManagerId)
        idle()
        // While the message is shown the back key is handled, so dispatch returns true.
        assertTrue(controller.get().window.superDispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        val grants = mapOf("vendorA" to GDPRPurposeGrants(true, mapOf("c1" to true, "c2" to true)),
            "vendorB" to GDPRPurposeGrants(false, mapOf("c2" to false)))
        // Saving removes the view and emits CONSENTS_CHANGED. The report below expects c2 false
        // even though c2 is in the accepted list, so the per-ID status is not taken from that list
        // alone.
        message.choose(ActionType.SAVE_AND_EXIT, listOf("c1", "c2"), grants, "TC1")
        assertNull(shownConsentView(controller.get()))
        statuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED)

        // Analytics passes because c1 is granted; NECESSARY in the same list does not block it,
        // although it has no mapped ID, unlike MARKETING below.
        assertTrue(module.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS, Purpose.NECESSARY)))
        assertFalse(module.hasConsentFor(Feature.ADVERTISING, listOf(Purpose.ADVERTISING)))
        // An empty purpose list is never enough to grant a feature.
        assertFalse(module.hasConsentFor(Feature.ANALYTICS, emptyList()))
        // ADVERTISING needs c2 and c3, and with c2 false the purpose counts as not enabled; a
        // purpose missing from the config mapping gets its own reason.
        assertEquals(false to "purposes not enabled: [advertising]", module.debugConsentFor(Feature.ADVERTISING, listOf(Purpose.ADVERTISING)))
        assertEquals(false to "purposes without mapped ID: [marketing]", module.debugConsentFor(Feature.ADVERTISING, listOf(Purpose.MARKETING)))
        val report = module.getConsentReport()
        assertEquals(mapOf("c1" to true, "c2" to false), report.purposeConsentsStatus)
        // Service statuses follow each vendor's overall flag, not its per-purpose map.
        assertEquals(mapOf("vendorA" to true, "vendorB" to false), report.serviceConsentsStatus)
        assertEquals(true, report.prenlyConsentsStatus!![Purpose.ANALYTICS])
        assertEquals("TC1", report.tcString)

        module.displayCmpSettingsDialog(controller.get())
        val privacyManager = shownConsentView(controller.get())!!
        assertEquals("pm-1", privacyManager.privacyManagerId)
        privacyManager.choose(ActionType.SAVE_AND_EXIT, listOf("c1", "c2"), grants, "TC1")
        // Saving the same choice again through the privacy manager adds no status, so only real
        // changes are announced.
        statuses.assertValueCount(2)

        controller.pause().stop().destroy()
        idle()
        // Once the activity is destroyed the module shows nothing in it. A newly created activity
        // makes the module emit INITIALIZED again and show the dialog there.
        module.displayCmpIntroDialog(controller.get())
        assertNull(shownConsentView(controller.get()))
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        statuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED, CmpModuleStatus.INITIALIZED)
        module.displayCmpIntroDialog(other.get())
        assertTrue(shownConsentView(other.get()) != null)
    }

    @Test
    fun messageLanguageComesFromTheLocale() {
        // Locales map by language: Norwegian Bokmål maps to NORWEGIAN, and an unknown language
        // falls back to ENGLISH.
        assertEquals(MessageLanguage.GERMAN, Locale.GERMANY.toMessageLanguage())
        assertEquals(MessageLanguage.NORWEGIAN, Locale("nb", "NO").toMessageLanguage())
        assertEquals(MessageLanguage.ENGLISH, Locale("xx").toMessageLanguage())
    }

    @Test
    fun customActionHandlersConfigureCampaignsAndOpenCustomActions() {
        // The builder takes its message language from the default locale, so Swedish here must
        // yield SWEDISH.
        Locale.setDefault(Locale("sv", "SE"))
        val module = module(SourcepointCmp("v1", config)) as SourcepointCmpModule
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val builder = SpCmpBuilder()
        SourcepointCmpModule.initializeSdkBuilder(module, activity, builder)
        assertEquals(MessageLanguage.SWEDISH, builder.spConfig!!.messageLanguage)
        // Without targeting, both campaigns are configured with empty parameter lists.
        assertEquals(mapOf(CampaignType.CCPA to emptyList<Pair<String, String>>(), CampaignType.GDPR to emptyList()), builder.spConfig!!.campaigns)

        // Storing tokens marks the user as logged in, which this handler adds to the GDPR
        // targeting as loggedin=true; the default handler configures only the GDPR campaign.
        SecurePreferences.putTokens(application, "tokens")
        val loggedIn = com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder()
        GlobalContext.get().get<ObleraActionHandler>().setupConfiguration(loggedIn)
        assertEquals(listOf("loggedin" to "true"), loggedIn.build().campaigns[CampaignType.GDPR])
        val none = com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder()
        DefaultActionHandler().setupConfiguration(none)
        assertEquals(setOf(CampaignType.GDPR), none.build().campaigns.keys)

        val resumed = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        idle()
        module.displayCmpIntroDialog(resumed)
        // The URL is passed wrapped in single quotes; the handler must still open it and add the
        // client and UTM query parameters checked below.
        shownConsentView(resumed)!!.customAction("'https://account.example/privacy'")
        val uri = shadowOf(application).nextStartedActivity.data!!
        assertEquals("readerapp", uri.getQueryParameter("client_id"))
        assertEquals("cmp", uri.getQueryParameter("utm_source"))
        assertEquals("psi", uri.getQueryParameter("utm_medium"))

        // Building the handler with this variant configuration must throw IllegalStateException
        // rather than produce a handler.
        val failure = runCatching {
            ObleraActionHandler(application, GlobalContext.get().get<UserDataProvider>(), AppVariantConfig("se.synenia.", ActionHandlerType.OBLERA))
        }
        assertTrue(failure.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun prenlyCmpKeepsTheSelectionMadeInItsDialog() {
        val module = module(PrenlyCmp(listOf(Purpose.NECESSARY, Purpose.ANALYTICS, Purpose.MARKETING)))
        val statuses = module.subscribeForCmpStatusChanges().test()
        // A second module built from a different PrenlyCmp list must see the change too, so a
        // saved selection reaches every such module.
        val secondStatuses = module(PrenlyCmp(listOf(Purpose.NECESSARY, Purpose.ANALYTICS))).subscribeForCmpStatusChanges().test()
        // With nothing saved yet, the intro dialog is due and analytics is refused.
        assertTrue(module.shouldDisplayConsentIntroDialog())
        assertFalse(module.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS)))

        module.displayCmpSettingsDialog(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // One item click followed by the positive button saves the selection; idling lets the
        // resulting status reach subscribers.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        statuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED)
        secondStatuses.assertValues(CmpModuleStatus.INITIALIZED, CmpModuleStatus.CONSENTS_CHANGED)
        assertTrue(module.hasConsentFor(Feature.ANALYTICS, listOf(Purpose.ANALYTICS, Purpose.NECESSARY)))
        assertFalse(module.hasConsentFor(Feature.ADVERTISING, listOf(Purpose.MARKETING)))
        // After a save the intro dialog is no longer needed, and purposes left unselected are
        // stored as false rather than left out.
        assertFalse(module.shouldDisplayConsentIntroDialog())
        assertEquals(mapOf(Purpose.NECESSARY to true, Purpose.ANALYTICS to true, Purpose.MARKETING to false),
            module.getConsentReport().prenlyConsentsStatus)
    }
}
