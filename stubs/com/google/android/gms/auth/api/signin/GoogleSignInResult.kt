// Stand-in for GoogleSignInResult of play-services-auth, which needs Google Play services on the
// device: the outcome of a sign-in, made by Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Status

class GoogleSignInResult(val status: Status) {

    fun isSuccess(): Boolean = status.isSuccess
}
