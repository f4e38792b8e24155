// Stand-in for the account sign-in SDK's HTTP settings (see com/oblera/account/webflows/client/Client.kt).
package unnamed

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class SslSettingsBuilder {
    var socketFactory: SSLSocketFactory? = null
        private set
    var trustManager: X509TrustManager? = null
        private set

    fun withSocketFactory(socketFactory: SSLSocketFactory, trustManager: X509TrustManager): SslSettingsBuilder {
        this.socketFactory = socketFactory
        this.trustManager = trustManager
        return this
    }
}

class HttpClientSettings(val sslSettings: SslSettingsBuilder)
