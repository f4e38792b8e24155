/*
 * Consent module for when no platform is configured. It reports itself initialized at once, grants
 * consent for every feature and purpose, shows no dialogs, and returns one shared report object.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.NoCmp

object NoCmpModule : ConsentManagementModule {
    override fun subscribeForCmpStatusChanges(): Observable<ConsentManagementModule.CmpModuleStatus> =
        Observable.just(ConsentManagementModule.CmpModuleStatus.INITIALIZED)

    override fun getConsentReport() = NO_CMP_REPORT

    override fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>) = true

    override fun shouldDisplayConsentIntroDialog() = false

    override fun displayCmpIntroDialog(activity: FragmentActivity) {}

    override fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>) = true to "no CMP"

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {}

    /**
     * Both an explicit NoCmp config and a null config match.
     */
    override fun <C : Cmp> matchesConfiguration(config: C?) = config is NoCmp || config == null
}

/**
 * isNoCmp compares by reference, so an equal report built elsewhere through data-class equality
 * does not count as no-CMP.
 */
internal val NO_CMP_REPORT = ConsentManagementReport("no-cmp", null, null, null, null)

fun ConsentManagementReport.isNoCmp() = this === NO_CMP_REPORT
