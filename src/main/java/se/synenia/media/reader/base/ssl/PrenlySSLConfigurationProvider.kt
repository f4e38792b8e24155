package se.synenia.media.reader.base.ssl

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * The app's own TLS setup for the account client, when its build variant has one.
 */
class PrenlySSLConfigurationProvider(val sslData: SslData?) {
    class SslData(val sslContext: SSLContext, val trustManager: X509TrustManager)
}
