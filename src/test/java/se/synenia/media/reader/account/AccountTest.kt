/*
 * Checks the account sign-in set-up against one process-wide client holder. The client is built
 * from a configuration and a Koin-provided SSL setting. The tests then cover the client's start
 * intent, clearing stored tokens, local logout through the Koin logout binding, and the login
 * prompt binding. Later tests rely on the client that the first test builds with environment
 * PRO_NO and client id public-1. A failing start-up removes an entry from the AndroidKeyStore
 * provider, which the nested class serves from a static map.
 */
package se.synenia.media.reader.account

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.oblera.account.webflows.activities.AuthorizationManagementActivity
import com.oblera.account.webflows.client.Environment
import com.oblera.account.webflows.databinding.LoginPromptBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.ObleraAccountSDKClientHolder
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.model.Spid
import unnamed.CrashReporter
import unnamed.SecurePreferences
import unnamed.UserSessionLogout
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** The account jobs, in name order: the sign-in client is a process-wide holder. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AccountTest {
    private val application = RuntimeEnvironment.getApplication()

    /**
     * The first id becomes the sign-in client id, and the second is what serverClientId returns.
     */
    private fun config(environment: String?) = Spid.Config(environment, Spid.OAuth2("public-1", "server-1"))

    @Test
    fun a_signInClientIsBuiltOnceWithTheVariantsSettings() {
        // A null key store and null init arguments give the platform's default trust anchors, key
        // managers and randomness.
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, null, null) }
        // The holder takes its SSL context and trust manager from this Koin single, as the socket
        // factory check at the end confirms.
        loadKoinModules(module {
            single { PrenlySSLConfigurationProvider(PrenlySSLConfigurationProvider.SslData(sslContext, trustManagerFactory.trustManagers[0] as X509TrustManager)) }
        })
        val holder = ObleraAccountSDKClientHolder.obleraAccountClientHolder(application)
        // Repeated calls return the same holder.
        assertSame(holder, ObleraAccountSDKClientHolder.obleraAccountClientHolder(application))
        // STAGE is refused: no client is built and false comes back.
        assertFalse(holder.initClientIfNeeded(config("STAGE")))

        Security.addProvider(FakeAndroidKeyStore())
        // An entry under this alias, with a null certificate that the provider's map accepts, lets
        // the test see whether start-up deletes it.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.setCertificateEntry("_androidx_security_master_key_", null)
        SecurePreferences.putTokens(application, "broken")
        // Unreadable stored tokens make start-up fail. The IOException goes to CrashReporter, the
        // tokens are cleared and the alias entry is deleted, so the next attempt starts empty.
        assertFalse(holder.initClientIfNeeded(config("PRO_NO")))
        assertTrue(CrashReporter.get().recordedExceptions.last() is IOException)
        assertNull(SecurePreferences.getTokens(application))
        assertFalse(FakeAndroidKeyStore.entries.containsKey("_androidx_security_master_key_"))

        // With the bad state gone, the same configuration now succeeds.
        assertTrue(holder.initClientIfNeeded(config("PRO_NO")))
        // Once a client exists, another environment still returns true, but the checks below show
        // that the PRO_NO client was kept.
        assertTrue(holder.initClientIfNeeded(config("PRE")))
        val client = AuthorizationManagementActivity.client!!
        assertEquals(Environment.PRO_NO, client.configuration.environment)
        assertEquals("public-1", client.configuration.clientId)
        assertEquals("se.synenia.reader.readerapp:/login", client.configuration.redirectUri)
        // Only the socket factory's class is compared, not the instance.
        assertSame(sslContext.socketFactory.javaClass, client.httpClientSettings.sslSettings.socketFactory!!.javaClass)
    }

    @Test
    fun b_signInStartsFromTheClientsIntent() {
        val holder = ObleraAccountSDKClientHolder.obleraAccountClientHolder(application)
        // Relies on the client built in the first test.
        val intent = holder.getStartIntent(application)
        assertEquals(AuthorizationManagementActivity::class.java.name, intent.component!!.className)
        assertEquals("public-1", intent.data!!.getQueryParameter("client_id"))
        // The part before the query is the authorize endpoint of the PRO_NO environment, and
        // client_id travels as a query parameter.
        assertEquals("https://login.no.account.example/oauth/authorize", intent.data.toString().substringBefore('?'))
        assertEquals("server-1", holder.serverClientId())
    }

    @Test
    fun c_storedTokensAreCleared() {
        SecurePreferences.putTokens(application, "{}")
        // Deleting the shared preferences also removes the tokens that SecurePreferences holds.
        ObleraAccountSDKClientHolder.obleraAccountClientHolder(application).deleteSharedPreferences(application)
        assertNull(SecurePreferences.getTokens(application))
    }

    @Test
    fun d_logoutLocallyEndsTheSession() {
        val koin = GlobalContext.get()
        SecurePreferences.putTokens(application, "{\"access_token\":\"a\"}")
        // A stored access token is enough for isLoggedIn to return true.
        assertTrue(koin.get<UserDataProvider>().isLoggedIn())
        val logout = koin.get<UserSessionLogout>()
        assertTrue(logout is PrenlyUserManagerProvider)
        // The logout binding is the user manager provider, and logoutLocally ends the logged-in
        // state.
        logout.logoutLocally()
        assertFalse(koin.get<UserDataProvider>().isLoggedIn())
    }

    @Test
    fun e_loginPromptBindsEveryView() {
        val binding = LoginPromptBinding.inflate(LayoutInflater.from(application))
        assertEquals("Log in", binding.loginPromptAuth.text.toString())
        assertEquals("Not now", binding.loginPromptSkip.text.toString())
        assertEquals(5, binding.root.childCount)

        val incomplete = LinearLayout(application).apply {
            addView(MaterialButton(application, null).apply { id = com.oblera.account.webflows.R.id.loginPromptAuth })
            addView(TextView(application).apply { id = com.oblera.account.webflows.R.id.loginPromptPrivacy })
        }
        // runCatching turns the binding's exception into a value. bind fails because the skip view
        // is missing, and the message ends with that view's id name.
        val failure = runCatching { LoginPromptBinding.bind(incomplete) }.exceptionOrNull()
        assertTrue(failure!!.message!!.endsWith("id/loginPromptSkip"))
    }

    /** The device's key store, holding entries in memory. */
    class FakeAndroidKeyStore : Provider("AndroidKeyStore", "1", "test") {
        /**
         * Maps the KeyStore.AndroidKeyStore service to Spi, so once the provider is added,
         * KeyStore.getInstance("AndroidKeyStore") builds an Spi.
         */
        init {
            put("KeyStore.AndroidKeyStore", Spi::class.java.name)
        }

        companion object {
            /**
             * Every Spi instance, and so every KeyStore built from this provider, shares this one
             * map.
             */
            val entries = HashMap<String, Certificate?>()
        }

        /**
         * Holds only certificate entries. Key entries are dropped, keys and chains are never
         * returned, and load and store do nothing, so load(null) always succeeds.
         */
        class Spi : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): Key? = null
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = entries[alias]
            override fun engineGetCreationDate(alias: String): Date? = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = Unit
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = Unit
            override fun engineSetCertificateEntry(alias: String, cert: Certificate?) {
                entries[alias] = cert
            }
            override fun engineDeleteEntry(alias: String) {
                entries.remove(alias)
            }
            override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys)
            /**
             * An alias counts as present, and as a certificate entry, even when its certificate is
             * null.
             */
            override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
            override fun engineSize() = entries.size
            override fun engineIsKeyEntry(alias: String) = false
            override fun engineIsCertificateEntry(alias: String) = entries.containsKey(alias)
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        }
    }
}
