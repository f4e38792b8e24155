/*
 * Builds and keeps one Oblera account Client per process, behind a holder created lazily under a
 * lock with its SSL provider and variant config fetched from Koin. initClientIfNeeded must succeed
 * before getStartIntent or serverClientId are called, because those read lateinit fields that only
 * a successful setup assigns. Setup maps the config's environment, builds a ClientConfiguration
 * with a login redirect URI, optionally applies a custom socket factory and trust manager, then
 * registers the new client with AuthorizationManagementActivity. An IOException during setup
 * deletes the androidx security master key entry and clears the stored preferences.
 */
package se.synenia.media.reader

import android.content.Context
import android.content.Intent
import android.os.Build
import com.oblera.account.webflows.activities.AuthorizationManagementActivity
import com.oblera.account.webflows.client.Client
import com.oblera.account.webflows.client.ClientConfiguration
import com.oblera.account.webflows.client.Environment
import java.io.IOException
import java.security.KeyStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenly.domain.model.Spid
import unnamed.AppVariantConfig
import unnamed.CrashReporter
import unnamed.HttpClientSettings
import unnamed.LoggerHolder
import unnamed.SecurePreferences
import unnamed.SslSettingsBuilder

/**
 * Process-wide holder for the Oblera account Client. Create it only through
 * obleraAccountClientHolder so every caller shares one client.
 */
class ObleraAccountSDKClientHolder private constructor(
    val appContext: Context,
    private val sslConfigurationProvider: PrenlySSLConfigurationProvider,
    private val appVariantConfig: AppVariantConfig
) {

    companion object : KoinComponent {

        /**
         * Name of the preferences file cleared on API levels below 24.
         */
        const val PREFERENCE_FILENAME = "SCHACC_TOKENS"
        private var instance: ObleraAccountSDKClientHolder? = null

        fun obleraAccountClientHolder(
            appContext: Context
        ): ObleraAccountSDKClientHolder =
            instance
                ?: synchronized(this) {
                    // Checked again inside the lock so two threads that both saw null outside it
                    // still create only one holder.
                    instance
                        ?: run {
                            val sslConfigurationProvider: PrenlySSLConfigurationProvider = get()
                            val appVariantConfig: AppVariantConfig = get()
                            ObleraAccountSDKClientHolder(
                                appContext,
                                sslConfigurationProvider,
                                appVariantConfig
                            ).also {
                                instance = it
                            }
                        }
                }
    }

    /**
     * Both lateinit fields are assigned only inside initClientIfNeeded; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var client: Client
    private lateinit var authoritySettings: Spid.Config

    /**
     * Stays false after any failed attempt, so the next call retries setup from the start.
     */
    private var isInitialized = false

    @Synchronized
    fun initClientIfNeeded(spidAuthConfig: Spid.Config): Boolean {
        // Once initialized, later calls return true without reading the passed config, so the
        // first successful config stays in use.
        if (!isInitialized) {
            val obleraAccountEnvironment =
                spidAuthConfig.mapEnvToObleraAccountEnvironment()

            // An unmapped environment leaves every field untouched and reports failure.
            if (obleraAccountEnvironment == null) {
                LoggerHolder.logger.error()
                return false
            }

            try {
                // Assigned before the client is built, so it can hold this config even when a
                // later step throws and isInitialized stays false.
                authoritySettings = spidAuthConfig

                // A redirect value of x yields the URI x:/login.
                val redirectURI = "${appVariantConfig.obleraAccountSDKRedirectURI}:/login"
                // ClientConfiguration
                val clientConfiguration = ClientConfiguration(
                    obleraAccountEnvironment,
                    spidAuthConfig.oauth2.publicClientId,
                    redirectURI
                )

                // HttpClientSettings
                val sslSettingsBuilder = SslSettingsBuilder()
                val sslData = sslConfigurationProvider.sslData
                // Without SSL data the builder keeps its defaults.
                if (sslData != null) {
                    sslSettingsBuilder.withSocketFactory(
                        sslData.sslContext.socketFactory, sslData.trustManager
                    )
                }
                val httpClientSettings = HttpClientSettings(sslSettingsBuilder)

                client = Client(appContext, clientConfiguration, httpClientSettings)
                // The client is registered with the activity before the flag is set; an exception
                // here also counts as a failed setup.
                AuthorizationManagementActivity.setup(client)
                isInitialized = true
            } catch (e: Exception) {
                LoggerHolder.logger.warn()
                // Only an IOException wipes the key and preferences; any other exception is logged
                // and just returns false.
                if (e is IOException) {
                    CrashReporter.get().recordException(e)
                    LoggerHolder.logger.error()
                    destroyCurrentEncryptedSharedPreferences()
                }
                return false
            }
        }
        return true
    }

    @Synchronized
    private fun deleteMasterKeyEntry() {
        LoggerHolder.logger.debug()
        // The AndroidKeyStore must be loaded with a null parameter before entries can be deleted.
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
            deleteEntry("_androidx_security_master_key_")
        }
    }

    private fun destroyCurrentEncryptedSharedPreferences() {
        // The master key entry is removed before the preferences are cleared.
        deleteMasterKeyEntry()
        deleteSharedPreferences(appContext)
    }

    @Synchronized
    fun deleteSharedPreferences(context: Context) {

        LoggerHolder.logger.debug()
        try {
            // API 24 and above clear through SecurePreferences; older versions clear the named
            // file, and commit writes synchronously.
            if (Build.VERSION.SDK_INT >= 24) {
                SecurePreferences.deleteAll(context)
            } else {
                context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit()
                    .clear().commit()
            }

            LoggerHolder.logger.debug()
        } catch (e: Exception) {
            // Failures are logged and swallowed, so callers get no signal that clearing failed.
            LoggerHolder.logger.error(e)
        }
    }

    /**
     * Depends on client, so it throws unless initClientIfNeeded has already succeeded.
     */
    fun getStartIntent(context: Context): Intent = client.getAuthenticationIntent(context)

    fun serverClientId(): String = authoritySettings.oauth2.serverClientId
}
