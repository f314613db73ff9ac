// Stand-in for the maker's consent screen (com.enrasoft.lib), which is not served here: a plain
// screen, built in code, that shows the app's name and icon. It must be declared in the manifest.
package com.enrasoft.lib.consent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val icon = ImageView(this)
        icon.setImageResource(intent.getIntExtra(EXTRA_ICON_RES, 0))
        val name = TextView(this)
        name.setText(intent.getIntExtra(EXTRA_APP_NAME_RES, 0))
        name.gravity = Gravity.CENTER

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(icon)
        layout.addView(name)
        setContentView(layout)
    }

    companion object {
        const val EXTRA_APP_NAME_RES = "appNameRes"
        const val EXTRA_ICON_RES = "iconRes"

        /** Opens the screen; the two flags are taken and not used. */
        fun showConsentActivity(activity: Activity, appNameRes: Int, iconRes: Int, flag1: Boolean, flag2: Boolean) {
            val intent = Intent(activity, ConsentActivity::class.java)
            intent.putExtra(EXTRA_APP_NAME_RES, appNameRes)
            intent.putExtra(EXTRA_ICON_RES, iconRes)
            activity.startActivity(intent)
        }
    }
}
