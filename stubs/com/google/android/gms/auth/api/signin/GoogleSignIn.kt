// Stand-in for GoogleSignIn of play-services-auth, which needs Google Play services on the device:
// no sign-in service is rebuilt. This machine has no account, so nobody is signed in until a
// sign-in result carries an account (see Auth.GoogleSignInApi); that account is then the last
// signed-in one, kept in memory for the process. GoogleSignInOptions, GoogleSignInAccount and Scope
// are the real classes from play-services-base.
//
// Test hook (the account is static, so clear it between tests):
//     GoogleSignIn.setTestAccount(account: GoogleSignInAccount?)  - sets or clears the last account
// A test makes an account with the real GoogleSignInAccount.createDefault().
package com.google.android.gms.auth.api.signin

import android.content.Context
import com.google.android.gms.common.api.Scope

object GoogleSignIn {

    private var lastAccount: GoogleSignInAccount? = null

    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient()

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    /** True when [account] is there and was granted all [scopes]. */
    fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean =
        account != null && account.grantedScopes.containsAll(scopes.toList())

    fun setTestAccount(account: GoogleSignInAccount?) {
        lastAccount = account
    }
}
