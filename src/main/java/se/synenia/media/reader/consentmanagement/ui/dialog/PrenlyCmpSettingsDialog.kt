package se.synenia.media.reader.consentmanagement.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import unnamed.DispatchingFunction

/**
 * The app's own consent dialog: one choice per optional purpose of the configuration.
 */
object PrenlyCmpSettingsDialog {

    fun show(activity: Activity, cmp: PrenlyCmp, storage: PrenlyConsentStorage) {
        val optional = cmp.purposes.filterNot { it.mandatory }
        val checked = BooleanArray(optional.size) { storage.hasConsent(optional[it]) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.cmp_settings_title)
            .setMultiChoiceItems(optional.map { it.id }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.cmp_settings_save) { _, _ ->
                DispatchingFunction(3, cmp, optional.filterIndexed { index, _ -> checked[index] }).invoke(storage)
            }
            .show()
    }

    /** Stores the chosen purposes as granted and the configuration's other ones as refused. */
    fun saveConsentSelection(cmp: PrenlyCmp, selection: List<Cmp.Purpose>, storage: PrenlyConsentStorage) {
        storage.save(cmp.purposes.associateWith { it.mandatory || it in selection })
    }
}
