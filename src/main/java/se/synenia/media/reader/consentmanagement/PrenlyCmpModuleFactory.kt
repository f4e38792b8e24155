package se.synenia.media.reader.consentmanagement

import android.app.Application
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import org.koin.core.annotation.Single
import se.synenia.media.reader.consentmanagement.ConsentManagementModule.CmpModuleStatus
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

@Single
class PrenlyCmpModuleFactory(application: Application) : CmpModuleFactory<PrenlyCmp> {
    /** One storage for all modules, so that a change saved through one reaches the others. */
    private val storage = PrenlyConsentStorage(application)

    override fun createModule(configuration: PrenlyCmp): ConsentManagementModule = PrenlyCmpModule(configuration, storage)
}

/**
 * The app's own consent dialog. Mandatory purposes are always granted; the others as stored.
 */
internal class PrenlyCmpModule(
    private val cmp: PrenlyCmp,
    private val storage: PrenlyConsentStorage
) : ConsentManagementModule {

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> =
        storage.changes().map { CmpModuleStatus.CONSENTS_CHANGED }.startWithItem(CmpModuleStatus.INITIALIZED)

    override fun getConsentReport() = ConsentManagementReport(
        "prenly", null, null, cmp.purposes.associateWith { hasConsentForPurpose(it) }, null
    )

    override fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean =
        purposes.isNotEmpty() && purposes.all { hasConsentForPurpose(it) }

    override fun shouldDisplayConsentIntroDialog() = !storage.hasSelection()

    override fun displayCmpIntroDialog(activity: FragmentActivity) = PrenlyCmpSettingsDialog.show(activity, cmp, storage)

    override fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Pair<Boolean, String?> {
        val missing = purposes.filterNot { hasConsentForPurpose(it) }.map { it.id }
        return when {
            purposes.isEmpty() -> false to "no purpose mapped to feature"
            missing.isEmpty() -> true to "all purposes consented"
            else -> false to "purposes not enabled: ${missing.joinToString(",", "[", "]")}"
        }
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) = PrenlyCmpSettingsDialog.show(activity, cmp, storage)

    override fun <C : Cmp> matchesConfiguration(config: C?) = config == cmp

    private fun hasConsentForPurpose(purpose: Cmp.Purpose) = purpose.mandatory || storage.hasConsent(purpose)
}
