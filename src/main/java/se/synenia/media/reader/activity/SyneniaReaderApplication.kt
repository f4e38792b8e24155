package se.synenia.media.reader.activity

import android.app.Application
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.module
import se.synenia.media.reader.R
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.account.service.UserDataProvider
import unnamed.ActionHandlerType
import unnamed.AppVariantConfig
import unnamed.UserSessionLogout

/**
 * The reader's start: keeps the instance and starts Koin with the app's definitions.
 */
class SyneniaReaderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        val application = this
        startKoin {
            modules(
                module {
                    single<Application> { application }
                    single {
                        AppVariantConfig(
                            application.getString(R.string.oblera_account_sdk_redirect_uri),
                            ActionHandlerType.valueOf(application.getString(R.string.sourcepoint_action_handler))
                        )
                    }
                    single<UserDataProvider> { UserManager }
                    single { PrenlySSLConfigurationProvider(null) }
                    single { PrenlyUserManagerProvider() } bind UserSessionLogout::class
                    factory { AudioPlayerViewModel() }
                },
                MainCmpKoinModule().module
            )
        }
    }

    /** Called only where the process is emulated, as under Robolectric, when the app ends. */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    companion object {
        private lateinit var instance: SyneniaReaderApplication

        @JvmStatic
        fun getInstance(): SyneniaReaderApplication = instance
    }
}
