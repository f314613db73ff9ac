// Stand-in for Auth of play-services-auth, which needs Google Play services on the device: reads
// the sign-in screen's result. It succeeds only when the returned intent carries a
// GoogleSignInAccount (a Parcelable) in the extra "googleSignInAccount"
// (Auth.EXTRA_SIGN_IN_ACCOUNT), as a test playing the sign-in screen's part can return; that
// account then becomes GoogleSignIn's last signed-in one. Otherwise the result fails with
// Status.RESULT_CANCELED.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Status

object Auth {

    const val EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount"

    object GoogleSignInApi {

        fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult? {
            val account = data?.getParcelableExtra<GoogleSignInAccount>(EXTRA_SIGN_IN_ACCOUNT)
                ?: return GoogleSignInResult(Status.RESULT_CANCELED)
            GoogleSignIn.setTestAccount(account)
            return GoogleSignInResult(Status.RESULT_SUCCESS)
        }
    }
}
