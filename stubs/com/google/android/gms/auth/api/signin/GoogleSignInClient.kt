// Stand-in for GoogleSignInClient of play-services-auth, which needs Google Play services on the
// device: the sign-in intent leads to no real screen, and silent sign-in fails, since this
// machine has no account.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient {

    /** An intent for the sign-in screen; nothing here answers it. */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN)

    /** Fails with SIGN_IN_REQUIRED. */
    fun silentSignIn(): Task<GoogleSignInAccount> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    }
}
