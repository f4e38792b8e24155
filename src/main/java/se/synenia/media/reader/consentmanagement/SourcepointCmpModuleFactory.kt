/*
 * Keeps at most one Sourcepoint module, reuses it while the configuration still matches, and
 * otherwise releases it and builds a new one.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Activity
import android.app.Application
import org.koin.core.annotation.Singleton
import se.synenia.media.reader.consentmanagement.action.CustomActionHandler
import se.synenia.prenly.domain.consentmanagement.SourcepointCmp
import io.reactivex.rxjava3.subjects.PublishSubject
import unnamed.AppVariantConfig

/**
 * Factory class that creates CmpModules of type [SourcepointCmp]
 */
@Singleton(binds = [SourcepointCmpModuleFactory::class], createdAtStart = true)
internal class SourcepointCmpModuleFactory(
    private val application: Application,
    private val appVariantConfig: AppVariantConfig
) : CmpModuleFactory<SourcepointCmp> {

    private var instance: SourcepointCmpModule? = null
    /**
     * A single subject shared by every module created here, so each new module gets the same
     * activity events.
     */
    private val activitySubject = PublishSubject.create<Result<Activity>>()

    init {
        // Subscribed at construction, and createdAtStart builds this when the container starts.
        application.observeCmpActivity().subscribe(activitySubject)
    }

    @Synchronized
    override fun createModule(configuration: SourcepointCmp): ConsentManagementModule {
        val instance = this.instance
        if (instance != null && instance.matchesConfiguration(configuration)) {
            return instance
        } else {
            // The old module must release its SDK and activity subscription before the new one
            // begins observing.
            instance?.release()
            val customActionHandler = CustomActionHandler.getByConfig(appVariantConfig.sourcepointActionHandler)
            val newInstance = SourcepointCmpModule(
                application,
                configuration,
                customActionHandler,
                activitySubject.hide()
            )
            this.instance = newInstance
            return newInstance
        }
    }
}
