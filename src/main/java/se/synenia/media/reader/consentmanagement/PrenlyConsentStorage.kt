package se.synenia.media.reader.consentmanagement

import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * The consents given in the app's own consent dialog, one flag per purpose id.
 */
class PrenlyConsentStorage(context: Context) {
    private val preferences = context.getSharedPreferences("prenly_consents", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<Unit>()

    fun hasSelection(): Boolean = preferences.all.isNotEmpty()

    fun hasConsent(purpose: Cmp.Purpose): Boolean = preferences.getBoolean(purpose.id, false)

    fun save(consents: Map<Cmp.Purpose, Boolean>) {
        preferences.edit().apply { consents.forEach { (purpose, granted) -> putBoolean(purpose.id, granted) } }.apply()
        changes.onNext(Unit)
    }

    /** Emits after each save through this storage. */
    fun changes(): Observable<Unit> = changes.hide()
}
