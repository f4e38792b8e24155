// Stand-in for the sign-in SDK's encrypted token storage, a sign-in service not rebuilt here: the
// tokens sit in a private preferences file of the app.
package unnamed

import android.content.Context

object SecurePreferences {
    private const val FILE = "secure_preferences"
    private const val TOKENS = "tokens"

    fun getTokens(context: Context): String? = preferences(context).getString(TOKENS, null)

    fun putTokens(context: Context, tokens: String) {
        preferences(context).edit().putString(TOKENS, tokens).commit()
    }

    fun deleteAll(context: Context) {
        preferences(context).edit().clear().commit()
    }

    private fun preferences(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
