// Stand-in for Drive of play-services-drive, which is not served here: only the app-folder scope,
// a real Scope.
package com.google.android.gms.drive

import com.google.android.gms.common.api.Scope

object Drive {
    val SCOPE_APPFOLDER = Scope("https://www.googleapis.com/auth/drive.appdata")
}
