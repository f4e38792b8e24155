/*
 * Connects the Sourcepoint consent SDK to the app's consent module. Each new activity from the
 * activity stream gets a fresh SDK instance, and that instance is torn down when the same activity
 * is reported unavailable. The SDK calls back into LocalClient, which caches the latest consents,
 * forwards custom actions and shows or removes consent views, while status events go out on a
 * subject. Consent queries read GDPR data from the cached consents, or from stored consents, and
 * map app purposes to configured category IDs. The dialog calls do nothing until an activity has
 * arrived, because the SDK reference stays null before then.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Activity
import android.app.Application
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.ActionType
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.util.userConsents
import org.json.JSONObject
import se.synenia.media.reader.base.generic.extension.nanoDurationMillis
import se.synenia.media.reader.base.generic.extension.setIfDifferent
import se.synenia.media.reader.base.generic.extension.setIfEqual
import se.synenia.media.reader.consentmanagement.ConsentManagementModule.CmpModuleStatus
import se.synenia.media.reader.consentmanagement.action.CustomActionHandler
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.SourcepointCmp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.serialization.json.JsonPrimitive
import com.sourcepoint.cmplibrary.creation.SpCmpBuilder
import unnamed.DispatchingFunction
import unnamed.as7
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Implementation of [ConsentManagementModule] that uses Sourcepoint SDK to perform CMP dialogs
 */
internal class SourcepointCmpModule(
    private val application: Application,
    private val config: SourcepointCmp,
    private val customActionHandler: CustomActionHandler,
    activitySource: Observable<Result<Activity>>
) : ConsentManagementModule {

    /**
     * Emits INITIALIZED after each SDK rebuild and CONSENTS_CHANGED when a different consent
     * object arrives; callers only see the hidden view.
     */
    private val cmpUpdatesStream = PublishSubject.create<CmpModuleStatus>()
    /**
     * Null before the first activity and after its release; replacing it always disposes the
     * previous SDK instance.
     */
    private val spConsentLib = AtomicReference<SpConsentLib>()
    private val activityObserver = CmpActivityObserver()
    /**
     * Hex identity of the activity the current SDK belongs to, set to "" once that activity is
     * released.
     */
    private var activityInstanceId = AtomicReference("")
    /**
     * Filled only by LocalClient.onConsentReady, and read first by getConsents.
     */
    private val consents = AtomicReference<SPConsents>()

    init {
        // Observed on the main thread, so SDK creation and disposal in the observer run there.
        activitySource.observeOn(AndroidSchedulers.mainThread()).subscribe(activityObserver)
    }

    override fun shouldDisplayConsentIntroDialog(): Boolean = true

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
        // Does nothing if no activity has built the SDK yet; the activity argument is not used,
        // since the SDK keeps its own.
        spConsentLib.get()?.loadMessage()
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        // Opens the privacy manager on the purposes tab for the GDPR campaign, using the
        // configured manager ID.
        spConsentLib.get()?.loadPrivacyManager(
            config.config.privacyManagerId,
            PMTab.PURPOSES,
            CampaignType.GDPR
        )
    }

    /**
     * Both the version hash and the nested config must match; the factory uses this to decide
     * whether to reuse the module.
     */
    override fun <C : Cmp> matchesConfiguration(config: C?): Boolean = config is SourcepointCmp &&
        config.versionHash == this.config.versionHash &&
        config.config == this.config.config

    override fun hasConsentFor(feature: Feature, purposes: List<Purpose>): Boolean {
        // An empty purpose list never grants consent, even though all() over an empty list would
        // return true.
        if (purposes.isEmpty()) return false

        // Without GDPR consent data every feature is treated as not consented.
        val gdprConsentData = getConsents().gdpr?.consent ?: return false
        return purposes.all { hasConsentForPurpose(it, gdprConsentData) }
    }

    override fun getConsentReport(): ConsentManagementReport {
        val consent = getConsents().gdpr?.consent

        return if (consent !== null) {
            // Maps each vendor key to its overall granted flag.
            val vendorConsents = consent.grants.mapValues { it.value.granted }
            // A purpose counts as granted only if every vendor that lists it grants it; e.g.
            // vendor A {p1:true, p2:false} and vendor B {p1:false} give p1=false and p2=false.
            val purposeConsents =
                consent.grants.map { it.value.purposeGrants }
                    .fold(HashMap<String, Boolean>()) { acc, vendorConsents ->
                        vendorConsents.forEach { (key, value) ->
                            acc[key] = (acc[key] ?: true) and value
                        }
                        acc
                    }
            // One entry for every Purpose, using the same mapping rule as hasConsentFor.
            val cmpSpecificPurposeConsents =
                Purpose.entries.associateWithTo(EnumMap<Purpose, Boolean>(Purpose::class.java)) {
                    hasConsentForPurpose(it, consent)
                }
            // A JSON string primitive is unwrapped to its raw content, and any other JSON element
            // falls back to its toString form.
            val tcString = consent.tcData[TCDATA_KEY_TCSTRING]?.let {
                if (it is JsonPrimitive) it.content else it.toString()
            }

            ConsentManagementReport(
                "sourcepoint",
                purposeConsents,
                vendorConsents,
                cmpSpecificPurposeConsents,
                tcString
            )
        } else {
            // With no consent data, only mandatory purposes are reported as granted.
            ConsentManagementReport(
                "sourcepoint",
                emptyMap(),
                emptyMap(),
                Purpose.entries.associateWithTo(EnumMap<Purpose, Boolean>(Purpose::class.java)) { it.mandatory },
                null
            )
        }
    }

    override fun debugConsentFor(feature: Feature, purposes: List<Purpose>): Pair<Boolean, String?> {
        if (purposes.isEmpty()) {
            return Pair(false, "no purpose mapped to feature")
        }

        val gdprConsentData = getConsents().gdpr?.consent
        if (gdprConsentData == null) {
            return Pair(false, "Failed to load user consents")
        }

        val messages = mutableListOf<String>()
        var containsAnyMistake = false

        // Missing-ID purposes are reported first; only when every purpose has IDs are the actual
        // grants checked.
        val purposesWithoutMappedIds = purposes.mapNotNull {
            if (config.config.purposeIds[it].isNullOrEmpty()) it.id else null
        }

        if (purposesWithoutMappedIds.isNotEmpty()) {
            messages.add("purposes without mapped ID: ${purposesWithoutMappedIds.joinToString(",", "[", "]")}")
            containsAnyMistake = true
        } else {
            val purposesMissing = purposes.mapNotNull {
                if (!hasConsentForPurpose(it, gdprConsentData)) it.id else null
            }

            if (purposesMissing.isNotEmpty()) {
                messages.add("purposes not enabled: ${purposesMissing.joinToString(",", "[", "]")}")
                containsAnyMistake = true
            }
        }

        if (!containsAnyMistake) {
            messages.add("all purposes consented")
        }

        // True only when no problem was found; the messages are joined with ", ".
        return Pair(!containsAnyMistake, messages.joinToString())
    }

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> =
        cmpUpdatesStream.hide()

    /**
     * Disposes the SDK and stops observing activities; the factory calls it before replacing this
     * module.
     */
    fun release() {
        spConsentLib.get()?.dispose()
        activityObserver.dispose()
    }

    private fun hasConsentForPurpose(purpose: Purpose, consents: GDPRConsent): Boolean {
        // Mandatory purposes pass without any configured IDs or user data.
        if (purpose.mandatory) return true

        // An absent or empty ID list fails the purpose rather than passing it vacuously.
        val expectedPurposeIds = config.config.purposeIds[purpose] ?: return false
        if (expectedPurposeIds.isEmpty()) return false

        // Every configured ID must be among the accepted categories; e.g. IDs [x,y] against
        // accepted [x,y,z] pass, against [x] fail, and null accepted categories fail.
        return consents.acceptedCategories?.containsAll(expectedPurposeIds) == true
    }

    private fun getConsents(): SPConsents {
        // Until onConsentReady has cached a value, each call reads the stored consents again
        // through userConsents.
        var consents: SPConsents? = this.consents.get()
        if (consents == null) {
            val nanoTime = System.nanoTime()
            consents = userConsents(application)
            nanoTime.nanoDurationMillis()
            as7.b()
        }
        return consents
    }

    private fun initializeSdk(activity: Activity) {
        // Only a different activity rebuilds the SDK; a repeat of the current activity keeps the
        // existing instance.
        if (activityInstanceId.setIfDifferent(getInstanceId(activity))) {
            @Suppress("UNCHECKED_CAST")
            val newSpConsentLib = spConsentLibLazy(DispatchingFunction(2, this, activity) as SpCmpBuilder.() -> Unit).value

            // The swap happens before the old instance is disposed, so the reference always holds
            // the new SDK.
            spConsentLib.getAndSet(newSpConsentLib)?.dispose()

            // Emitted only after the new SDK is stored, so subscribers that react can already
            // reach it.
            cmpUpdatesStream.onNext(CmpModuleStatus.INITIALIZED)
        } else {
            // Activity from an older instance, ignored
            as7.b()
        }
    }

    private fun releaseSdkForActivity(activity: Activity) {
        // Disposes only if the unavailable activity is the one that owns the SDK; a stale activity
        // leaves the current SDK intact and clears nothing.
        if (activityInstanceId.setIfEqual(getInstanceId(activity), "")) {
            spConsentLib.getAndSet(null)?.dispose()
        }
    }

    /**
     * Builds the SDK configuration from the module's Sourcepoint settings, then lets the action
     * handler add its own settings last.
     */
    private fun createSpConfig(): SpConfig = config {
        accountId = this@SourcepointCmpModule.config.config.accountId
        propertyId = this@SourcepointCmpModule.config.config.propertyId
        propertyName = this@SourcepointCmpModule.config.config.propertyName
        // The message language follows the device locale at the time the SDK is built.
        messLanguage = Locale.getDefault().toMessageLanguage()
        customActionHandler.setupConfiguration(this)
    }

    /**
     * Holds its own upstream subscription in the AtomicReference it extends, so dispose() can cut
     * the activity stream.
     */
    inner class CmpActivityObserver : AtomicReference<Disposable>(), Observer<Result<Activity>>, Disposable {
        override fun onSubscribe(d: Disposable) {
            DisposableHelper.set(this, d)
        }

        override fun onNext(result: Result<Activity>) {
            // Failures release the SDK only for ActivityUnavailableException whose referenced
            // activity still exists; other failures are ignored.
            if (result.isFailure) {
                val exception = result.exceptionOrNull()

                if (exception is ActivityUnavailableException) {
                    val activity = exception.activity.get()

                    if (activity != null) {
                        releaseSdkForActivity(activity)
                    }
                }
            } else {
                // Runs only on success, so getOrThrow cannot throw here.
                initializeSdk(result.getOrThrow())
            }
        }

        override fun onError(e: Throwable) {
            as7.f()
        }

        override fun onComplete() {
            as7.i()
        }

        override fun isDisposed(): Boolean {
            return DisposableHelper.isDisposed(get())
        }

        override fun dispose() {
            DisposableHelper.dispose(this)
        }
    }

    inner class LocalClient : SpClient {

        override fun onSpFinished(sPConsents: SPConsents) {
            // Noop
        }

        /**
         * Custom actions go to the handler, and every action is returned unchanged to the SDK.
         */
        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            if (consentAction.actionType == ActionType.CUSTOM) {
                customActionHandler.handleAction(consentAction)
            }

            return consentAction
        }

        override fun onConsentReady(consent: SPConsents) {
            // Only a consent set that differs under equals is stored and announced.
            if (consents.setIfDifferent(consent, SPConsents?::equals)) {
                cmpUpdatesStream.onNext(CmpModuleStatus.CONSENTS_CHANGED)
            }
        }

        override fun onError(error: Throwable) {
            as7.f()
        }

        override fun onNoIntentActivitiesFound(url: String) {
            as7.b()
        }

        override fun onUIReady(view: View) {
            // Consume back key presses while the consent view is shown
            view.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            // If the SDK is already gone, the view is not shown.
            spConsentLib.get()?.apply {
                showView(view)
                view.requestFocus()
            }
        }

        override fun onUIFinished(view: View) {
            spConsentLib.get()?.removeView(view)
            // Clears the back-key listener that onUIReady set.
            view.setOnKeyListener(null)
        }

        override fun onNativeMessageReady(
            message: MessageStructure,
            messageController: NativeMessageController
        ) {
            // Noop
        }

        override fun onMessageReady(message: JSONObject) {
            as7.b()
        }
    }

    companion object {

        /**
         * Key in the TC data for the consent string that goes into the report.
         */
        private const val TCDATA_KEY_TCSTRING = "IABTCF_TCString"

        /**
         * What the SDK is built from for an activity: the module's client and configuration.
         */
        fun initializeSdkBuilder(module: SourcepointCmpModule, activity: Activity, builder: SpCmpBuilder) = with(builder) {
            // A new client per SDK build; as an inner class it writes to this module's state.
            spClient = module.LocalClient()
            spConfig = module.createSpConfig()
            this.activity = activity
        }

        /**
         * Identity comes from hashCode in hex, e.g. 255 gives "ff".
         */
        private fun getInstanceId(activity: Activity) =
            Integer.toHexString(activity.hashCode())
    }
}
