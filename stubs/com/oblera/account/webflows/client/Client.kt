// Stand-in for the account sign-in SDK, a sign-in service not rebuilt here: a client that builds the
// sign-in intent and reads the user's stored tokens, and talks to no server.
package com.oblera.account.webflows.client

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oblera.account.webflows.activities.AuthorizationManagementActivity
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import unnamed.HttpClientSettings
import unnamed.SecurePreferences

enum class Environment(val url: String) {
    PRE("https://login.pre.account.example/"),
    PRO_NO("https://login.no.account.example/"),
    PRO_FI("https://login.fi.account.example/"),
    PRO_DK("https://login.dk.account.example/"),
    PRO_COM("https://login.account.example/")
}

data class ClientConfiguration(val environment: Environment, val clientId: String, val redirectUri: String)

/**
 * Throws IOException when the stored tokens cannot be read, as the SDK does with broken encrypted
 * storage.
 */
class Client(context: Context, val configuration: ClientConfiguration, val httpClientSettings: HttpClientSettings) {
    init {
        val tokens = SecurePreferences.getTokens(context)
        if (tokens != null) {
            try {
                JSONObject(tokens)
            } catch (e: JSONException) {
                throw IOException("Stored tokens cannot be read", e)
            }
        }
    }

    /** Opens the sign-in page of the client's environment. */
    fun getAuthenticationIntent(context: Context): Intent = Intent(context, AuthorizationManagementActivity::class.java)
        .setData(Uri.parse(configuration.environment.url + "oauth/authorize").buildUpon()
            .appendQueryParameter("client_id", configuration.clientId)
            .appendQueryParameter("redirect_uri", configuration.redirectUri)
            .appendQueryParameter("response_type", "code")
            .build())
}
