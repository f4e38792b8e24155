/*
 * Maps the API environment code in an optional Spid.Config to an Oblera account Environment,
 * returning null for a null config or any unrecognized code.
 */
@file:JvmName("ObleraAccountSDKClientHolderKt")

package se.synenia.media.reader

import com.oblera.account.webflows.client.Environment
import se.synenia.prenly.domain.model.Spid

internal fun Spid.Config?.mapEnvToObleraAccountEnvironment(): Environment? {
    return when (this?.apiEnvironment) {
        "PRE" -> Environment.PRE
        "PRO_NO" -> Environment.PRO_NO
        "PRO_FI" -> Environment.PRO_FI
        "PRO_DK" -> Environment.PRO_DK
        "PRO" -> Environment.PRO_COM
        else -> null
    }
}
