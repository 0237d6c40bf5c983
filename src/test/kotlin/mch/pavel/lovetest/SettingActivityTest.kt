/*
 * Robolectric tests that drive SettingActivity through its launcher entry and check its views,
 * shared preferences, dialogs, toasts and started intents. The activity keeps an option in the
 * preference key "setting", where 1, 2 and 3 match the random, truth and false boxes. Options 2
 * and 3 are open only while the "adTime" reward stamp is under about 600 s old; otherwise a reward
 * dialog opens. The tests reach the views and mRewardedAd by unqualified names, and
 * RewardedAd.fill decides whether an ad load succeeds. Because fill and mRewardedAd are shared by
 * every test, the @After step clears them.
 */
package mch.pavel.lovetest

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opens the screen as the launcher does: the manifest's MAIN/LAUNCHER entry. */
fun launch(): SettingActivity {
    // Finds the activity by querying the package manager for the launcher intent, so a broken
    // manifest entry fails here; single() throws unless exactly one activity matches.
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(info.name) as Class<Activity>
    // setup() takes the activity through create, start and resume before the views are read; the
    // cast fails if the launcher entry is not SettingActivity.
    return Robolectric.buildActivity(screen, intent.setClassName(app, info.name)).setup().get() as SettingActivity
}

/**
 * The file name and the "setting" and "adTime" keys must match what the activity reads and writes,
 * or the tests would see empty values.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)

/** Stores the option and a reward earned [ago] ms before now. */
fun stored(setting: Int, ago: Long) =
    prefs().edit().putInt("setting", setting).putLong("adTime", System.currentTimeMillis() - ago).commit()

/**
 * The list order is option 1, 2, 3, so listOf(false, false, true) means option 3.
 */
fun checked() = listOf(chbRand, chbTruth, chbFalce).map { it.isChecked }

/**
 * Both the reward dialog and the rating dialog are read through this helper, so each check sees
 * whichever dialog opened last.
 */
fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun <T : View> Dialog.tap(id: Int) = findViewById<T>(id).performClick()

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun opensFromLauncherOnRandom() {
        // Robolectric gives each test a fresh application, so no option is stored yet.
        launch()
        assertTrue(chbRand.isChecked)
        assertFalse(chbTruth.isChecked)
        assertFalse(chbFalce.isChecked)
    }

    @After
    fun noFill() {
        // The companion flag stays set between tests, so a test that turns fill on would otherwise
        // change the later ones.
        RewardedAd.fill = false
        mRewardedAd = null
    }

    @Test
    fun opensOnSavedOptionWithinWindowAndRandomAfterIt() {
        // 599 000 ms is just inside the window and 601 000 ms just outside it, which brackets the
        // limit at 600 s.
        stored(3, 599_000)
        launch()
        assertEquals(listOf(false, false, true), checked())
        stored(2, 601_000)
        launch()
        assertEquals(listOf(true, false, false), checked())
        // Once the window has passed, the stored option is reset to 1 as well as shown.
        assertEquals(1, prefs().getInt("setting", 0))
    }

    @Test
    fun storedValueOutsideOneToThreeShowsRandom() {
        // The reward is fresh, yet a value outside 1..3 falls back to random.
        stored(7, 0)
        launch()
        assertEquals(listOf(true, false, false), checked())
    }

    @Test
    fun randomByBoxAndCard() {
        stored(2, 0)
        launch()
        // A click would normally uncheck this box, but the activity keeps it checked.
        chbRand.performClick()
        assertEquals(listOf(true, false, false), checked())
        assertEquals(1, prefs().getInt("setting", 0))
        chbFalce.performClick()
        btnRand.performClick()
        assertEquals(listOf(true, false, false), checked())
        assertEquals(1, prefs().getInt("setting", 0))
    }

    @Test
    fun truthAndFalseWithinWindowByBoxAndCard() {
        stored(1, 0)
        launch()
        chbTruth.performClick()
        assertEquals(listOf(false, true, false), checked())
        assertEquals(2, prefs().getInt("setting", 0))
        btnFalce.performClick()
        assertEquals(listOf(false, false, true), checked())
        assertEquals(3, prefs().getInt("setting", 0))
    }

    @Test
    fun lockedOptionOpensDialogThatClosesAndWantsALoadedAd() {
        val screen = launch()
        // No reward is stored, so truth is locked: its box stays unchecked and the reward dialog
        // opens.
        chbTruth.performClick()
        assertFalse(chbTruth.isChecked)
        assertTrue(dialog().isShowing)
        // With fill false no ad has loaded, so the dialog only shows a toast and stays open.
        dialog().tap<View>(R.id.button_rew)
        assertEquals(screen.getString(R.string.noLoadAd), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        dialog().tap<View>(R.id.close_rev)
        assertFalse(dialog().isShowing)
        btnFalce.performClick()
        assertEquals(listOf(true, false, false), checked())
        assertTrue(dialog().isShowing)
    }

    @Test
    fun rewardUnlocksTheTappedOption() {
        // Set before launch so every load the activity makes returns an ad.
        RewardedAd.fill = true
        val screen = launch()
        btnFalce.performClick()
        val watched = mRewardedAd
        // show() grants the reward and dismisses the ad before returning, so every effect below is
        // visible at once.
        dialog().tap<View>(R.id.button_rew)
        assertEquals(listOf(false, false, true), checked())
        assertEquals(3, prefs().getInt("setting", 0))
        assertTrue(System.currentTimeMillis() - prefs().getLong("adTime", 0) < 1000)
        assertEquals(screen.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog().isShowing)
        // Another load follows the dismissal, so a new ad object replaces the watched one.
        assertTrue(mRewardedAd != null && mRewardedAd !== watched)
    }

    // Assumes st1..st5 are consecutive ids and reads the drawable resource each star was built
    // from.
    private fun stars(): List<Int> = (0..4).map { shadowOf(dialog().findViewById<ImageButton>(R.id.st1 + it).drawable).createdFromResId }

    @Test
    fun ratingLowThanksAndFiveStarsOpensStorePage() {
        val screen = launch()
        btnRate.performClick()
        dialog().tap<View>(R.id.st5)
        // The last tap sets the rating, so two stars turn green after five were chosen.
        dialog().tap<View>(R.id.st2)
        val green = R.drawable.ic_rev_star_green
        val grey = R.drawable.ic_rev_star
        assertEquals(listOf(green, green, grey, grey, grey), stars())
        assertEquals(screen.getString(R.string.revTitle2), dialog().findViewById<TextView>(R.id.title_rev).text)
        dialog().tap<View>(R.id.button_rev)
        assertEquals(screen.getString(R.string.tnx), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog().isShowing)
        btnRate.performClick()
        dialog().tap<View>(R.id.st5)
        assertEquals(List(5) { green }, stars())
        dialog().tap<View>(R.id.button_rev)
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("id=mch.pavel.lovetest"))
        // The count stays at one because the five-star path opens the store page and shows no
        // toast.
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(dialog().isShowing)
    }

    @Test
    fun rateButtonBeforeAnyStarDoesNothing() {
        val screen = launch()
        btnRate.performClick()
        // With no star chosen, the button gives no toast, starts nothing and keeps the dialog
        // open.
        dialog().tap<View>(R.id.button_rev)
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        assertTrue(dialog().isShowing)
        dialog().tap<View>(R.id.close_rev)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun linkCardsOpenTheirLinks() {
        val screen = launch()
        val links = listOf(
            btnRNG to "https://play.google.com/store/apps/details?id=com.example.randomizer",
            btnBoxTimer to "https://play.google.com/store/apps/details?id=com.example.boxingtimer",
            btnLieDetector to "https://play.google.com/store/apps/details?id=com.example.liedetector",
            btnPrivacy to "https://docs.google.com/document/d/PRIVACY_DOCUMENT_ID",
            btnSend to "mailto:support@devsupport.example")
        for ((card, link) in links) {
            card.performClick()
            // Reading nextStartedActivity removes it from the queue, so each pass checks only the
            // intent started by that card.
            val started = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(link, started.dataString)
        }
    }

    @Test
    fun backFinishesTheScreen() {
        val screen = launch()
        back.performClick()
        assertTrue(screen.isFinishing)
    }
}
