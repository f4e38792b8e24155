/*
 * Robolectric creates the application named in the manifest before the test runs, so the test only
 * inspects what its start-up left behind. The instance must be the app's application class and
 * equal its static instance, and Koin must hold it as the Application. Resolving the other
 * definitions shows that each of them can be built.
 */
package se.synenia.media.reader

import android.app.Application
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.consentmanagement.SourcepointCmpModuleFactory
import se.synenia.prenly.domain.account.service.UserDataProvider
import unnamed.AppVariantConfig

/** The app started in its host as the system starts it, from the manifest; prints what it set going. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsKoinWithTheAppsDefinitions() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(application is SyneniaReaderApplication)
        assertSame(application, SyneniaReaderApplication.getInstance())
        // GlobalContext.get throws if Koin was never started, so reaching this line already shows
        // that start-up started it.
        val koin = GlobalContext.get()
        assertSame(application, koin.get<Application>())
        println("Started ${application.javaClass.name} with Koin")
        println("  app variant: ${koin.get<AppVariantConfig>()}")
        println("  user logged in: ${koin.get<UserDataProvider>().isLoggedIn()}")
        println("  created at start: ${koin.get<SourcepointCmpModuleFactory>().javaClass.simpleName}")
        // The consent module definition takes a parameter, given here as null.
        println("  consent module without a CMP: ${koin.get<ConsentManagementModule> { parametersOf(null) }.javaClass.simpleName}")
    }
}
