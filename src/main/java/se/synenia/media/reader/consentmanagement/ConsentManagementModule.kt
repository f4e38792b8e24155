package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * The consent platform a title uses: its dialogs, and the consents given through them.
 */
interface ConsentManagementModule {
    enum class CmpModuleStatus {
        INITIALIZED,
        CONSENTS_CHANGED
    }

    fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus>

    fun getConsentReport(): ConsentManagementReport

    fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean

    fun shouldDisplayConsentIntroDialog(): Boolean

    fun displayCmpIntroDialog(activity: FragmentActivity)

    /** The consent check with a text telling why. */
    fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Pair<Boolean, String?>

    fun displayCmpSettingsDialog(activity: FragmentActivity)

    /** Whether this module serves the configuration, so that it can be kept. */
    fun <C : Cmp> matchesConfiguration(config: C?): Boolean
}

/** Makes the module for one kind of configuration. */
interface CmpModuleFactory<T : Cmp?> {
    fun createModule(configuration: T): ConsentManagementModule
}

/** The build flavour's own platform, tried before the others. */
interface FlavorCmpModuleProvider {
    fun tryCreateModule(configuration: Cmp?): ConsentManagementModule?
}
