/*
 * Exercises the shop against the billing client's test store. Products and purchases are added to
 * the store before the shop opens or resumes. The shop's list, star balance and congratulation
 * dialog are then read back. The choreographer is paused, so open moves the clock in 16 ms steps
 * to produce frames until setup work is done.
 */
package com.meldera.quiz.modules.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.enrasoft.lib.AdsSelector
import com.meldera.quiz.freshProcess
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.settle
import com.pics.quiz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")
class ShopActivityTest {

    @Before
    fun setUp() {
        freshProcess()
        // The sale image turns forever: frames come only as the clock moves, or setup never idles.
        ShadowChoreographer.setPaused(true)
    }

    private fun open(): ActivityController<ShopActivity> {
        val controller = Robolectric.buildActivity(ShopActivity::class.java, ShopActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        settle(50, 16)
        return controller
    }

    private fun brains(a: ShopActivity) = PreferencesManager(a).getBrains()

    /** The congratulation on screen: its description, after which it is closed with OK. */
    private fun closeCongrats(a: ShopActivity): String {
        // single() fails unless exactly one GenericDialog is showing.
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<GenericDialog>().single().dialog!!
        val text = dialog.findViewById<TextView>(R.id.genericDialogDescription).text.toString()
        dialog.findViewById<View>(R.id.genericDialogRightButton).performClick()
        settle(5)
        return text
    }

    private fun resumeAfterPurchase(c: ActivityController<ShopActivity>, sku: String) {
        // Purchases are read on resume, so the pause and resume round is what makes the shop
        // consume this one.
        BillingClient.addTestPurchase(sku)
        c.pause().resume()
        settle()
    }

    @Test
    fun packsAreListedAndAWatchedVideoGrantsFortyStars() {
        // Only this pack gets a price from the store; the others show their built-in prices.
        BillingClient.addTestProduct("coins_2017_50", "2,49 €")
        val c = open()
        val a = c.get()
        val recycler = a.findViewById<RecyclerView>(R.id.shopRecycler)
        val adapter = recycler.adapter!!
        assertEquals(9, adapter.itemCount)
        // Rows of view type 2 are left out; each of the six left shows a price or Free.
        val items = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != 2 }
            .map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("0.99$", "2,49 €", "4.99$", "10.99$", "43.99$", "Free"),
            items.map { it.findViewById<TextView>(R.id.itemShopButton).text.toString() })

        val video = recycler.findViewHolderForAdapterPosition((0 until adapter.itemCount).single { adapter.getItemViewType(it) == 1 })!!.itemView
        val before = brains(a)
        // Paused while the video plays: the stars arrive only when the shop resumes.
        c.pause()
        video.findViewById<View>(R.id.parentItemShopContainer).performClick()
        settle(5)
        assertEquals(before, brains(a))
        c.resume()
        settle(5)
        assertEquals(before + 40, brains(a))
        assertEquals("${before + 40}", a.findViewById<TextView>(R.id.brainsShopText).text.toString())
        assertEquals("40 stars", closeCongrats(a))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun purchasesAreConsumedOnResumeAndAnAdsPackRemovesAds() {
        val c = open()
        val a = c.get()
        val before = brains(a)

        resumeAfterPurchase(c, "coins_2017_20")
        assertEquals(before + 50, brains(a))
        assertFalse(AdsSelector.getInstance().isAdsRemove(a))
        assertEquals("50 stars", closeCongrats(a))
        assertNull(shadowOf(a).nextStartedActivity)

        // The ads pack adds 300 stars, 350 over the start in total. It also removes ads and
        // restarts at the splash.
        resumeAfterPurchase(c, "coins_2017_150")
        assertEquals(before + 350, brains(a))
        assertTrue(AdsSelector.getInstance().isAdsRemove(a))
        assertEquals("300 stars", closeCongrats(a))
        assertEquals(SplashActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
