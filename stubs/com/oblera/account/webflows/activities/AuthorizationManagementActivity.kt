// Stand-in for the account sign-in SDK's sign-in activity (see Client.kt): it keeps the client set up
// for it.
package com.oblera.account.webflows.activities

import android.app.Activity
import com.oblera.account.webflows.client.Client

class AuthorizationManagementActivity : Activity() {
    companion object {
        var client: Client? = null
            private set

        @JvmStatic
        fun setup(client: Client) {
            this.client = client
        }
    }
}
