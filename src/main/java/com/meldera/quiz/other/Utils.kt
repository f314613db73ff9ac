/*
 * Holds top-level helpers for resource lookup, a connectivity check and the app language. They
 * also load the language-specific JSON asset and provide a lambda-based DSL for animation
 * listeners. getCurrentLanguage decides which asset loadJsonFromAsset opens. Failures are mostly
 * swallowed and turned into null or false instead of thrown.
 */
package com.meldera.quiz.other

import android.content.Context
import android.util.Log
import android.view.animation.Animation
import com.meldera.quiz.repositories.PreferencesManager
import java.io.IOException
import java.net.InetAddress
import java.util.Locale

/**
 * Returns null only if the lookup throws, and that error is also sent to ReportManager. A missing
 * drawable comes back as 0 from getIdentifier, not null.
 */
fun getResId(resName: String, context: Context): Int? {
    try {
        return context.resources.getIdentifier(resName, "drawable", context.packageName)
    } catch (e: Exception) {
        e.printStackTrace()
        ReportManager.getInstance(context).crashReport(e)
    }

    return null
}

/**
 * Returns true whenever the host name lookup completes, and false for any exception. The call
 * blocks while DNS resolves.
 */
fun isInternetAvailable() =
    try {
        !InetAddress.getByName("google.com")
            .equals("")
    } catch (e: Exception) {
        false
    }

/**
 * A stored language selection wins. Otherwise the device language is used if it is one of the five
 * listed, else "en".
 */
fun getCurrentLanguage(context: Context?) =
    if (context != null && PreferencesManager(context).getLanguageSelected() != "")
        PreferencesManager(context).getLanguageSelected()
    else
        when (Locale.getDefault().language) {
            "es", "fr", "it", "ru", "de" -> Locale.getDefault().language
            else -> "en"
        }


/**
 * Maps the current language to its asset file, defaulting to the English one. Returns null if
 * opening or reading throws IOException.
 */
fun loadJsonFromAsset(context: Context): String? {
    var json: String? = null
    try {
        getCurrentLanguage(context).let {
            val fileName = when (it) {
                "en" -> "l_2.json"
                "es" -> "l_1.json"
                "fr" -> "l_4.json"
                "it" -> "l_5.json"
                "ru" -> "l_6.json"
                "de" -> "l_3.json"
                else -> "l_2.json"
            }
            val stream = context.assets.open(fileName)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            json = String(buffer)
        }
    } catch (ex: IOException) {
        ex.printStackTrace()
        Log.d("TEST_INIT", "IOException " + Unit)
    }
    return json
}

/*
    Extension function to use Animation.setAnimationListener{} instead of object: Animation.AnimationListener {...}
 */
inline fun Animation.setAnimationListener(func: __AnimationListener.() -> Unit) {
    val listener = __AnimationListener()
    listener.func()
    this.setAnimationListener(listener)
}

/**
 * All three callbacks are lateinit, so the DSL block must set each one. Otherwise the framework's
 * callback throws UninitializedPropertyAccessException.
 */
class __AnimationListener: Animation.AnimationListener {
    private lateinit var _onAnimationRepeat: (p0: Animation?) -> Unit
    private lateinit var _onAnimationEnd: (p0: Animation?) -> Unit
    private lateinit var _onAnimationStart: (p0: Animation?) -> Unit

    override fun onAnimationRepeat(p0: Animation?) = _onAnimationRepeat(p0)
    override fun onAnimationEnd(p0: Animation?) = _onAnimationEnd(p0)
    override fun onAnimationStart(p0: Animation?) = _onAnimationStart(p0)

    fun onAnimationRepeat(func: (p0: Animation?) -> Unit) { _onAnimationRepeat = func }
    fun onAnimationEnd(func: (p0: Animation?) -> Unit) { _onAnimationEnd = func }
    fun onAnimationStart(func: (p0: Animation?) -> Unit) { _onAnimationStart = func }
}
