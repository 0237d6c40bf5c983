/*
 * Drives a settings screen where the user picks one of three answer modes, shown as three check
 * boxes that act like a radio group, and keeps the choice as an integer (1, 2 or 3) in private
 * shared preferences. Modes 2 and 3 unlock for ten minutes when the user watches a rewarded ad.
 * The time of the last reward is stored, and both onCreate and the check box listeners compare it
 * with the current clock to decide whether to fall back to mode 1 or offer the reward dialog. The
 * rewarded ad is loaded ahead of time into a top-level holder and is fetched again after each
 * showing or failed showing. The screen also holds a star-rating dialog, a banner ad and cards
 * that open external links or a mail client.
 */
package mch.pavel.lovetest

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Tag used by every log call in this file, including those inside the ad callbacks.
 */
val TAG = "SettingActivity"
/**
 * Each link below is opened with an ACTION_VIEW intent from its card's click handler; the mailto
 * one lets the system pick a mail app.
 */
private const val rngLink = "https://play.google.com/store/apps/details?id=com.example.randomizer"
private const val timerLink = "https://play.google.com/store/apps/details?id=com.example.boxingtimer"
private const val detectorLink = "https://play.google.com/store/apps/details?id=com.example.liedetector"
private const val privacyLink =
    "https://docs.google.com/document/d/PRIVACY_DOCUMENT_ID"
private const val mail = "mailto:support@devsupport.example"
/**
 * Holds the loaded rewarded ad, or null when none is ready, which the reward button in showChoose
 * reports with a toast. The load callbacks in loadReward set it, and the full-screen callbacks
 * clear it after each showing or failed showing.
 */
var mRewardedAd: RewardedAd? = null
private var buttonBool: Boolean = true

/**
 * These views live at top level and are bound in onCreate. Touching any of them before onCreate
 * has run throws UninitializedPropertyAccessException, and each new activity instance rebinds
 * them.
 */
internal lateinit var back: ImageView
internal lateinit var btnTrue: CardView
internal lateinit var btnFalce: CardView
internal lateinit var btnRand: CardView
internal lateinit var btnRate: CardView
internal lateinit var btnPrivacy: CardView
internal lateinit var btnSend: CardView
internal lateinit var btnRNG: CardView
internal lateinit var btnBoxTimer: CardView
internal lateinit var btnLieDetector: CardView

/**
 * The three check boxes form an exclusive choice: every listener that checks one clears the other
 * two by hand.
 */
internal lateinit var chbTruth: CheckBox
internal lateinit var chbFalce: CheckBox
internal lateinit var chbRand: CheckBox

/**
 * Bottom banner, made visible and given a plain request in onCreate.
 */
lateinit var mAdView: AdView

/**
 * Covers the deprecated resources.getColor, resources.getDrawable and onBackPressed calls used in
 * the class.
 */
@Suppress("DEPRECATION")

class SettingActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        //BUTTON
        back = findViewById(R.id.back)
        btnRate = findViewById(R.id.btnRate)
        btnRand = findViewById(R.id.btnRand)
        btnTrue = findViewById(R.id.btnTrue)
        btnFalce = findViewById(R.id.btnFalce)
        btnRNG = findViewById(R.id.btnRNG)
        btnBoxTimer = findViewById(R.id.btnBoxTimer)
        btnLieDetector = findViewById(R.id.btnLieDetector)
        btnPrivacy = findViewById(R.id.btnPrivacy)
        btnSend = findViewById(R.id.btnSend)

        //CHECKBOX
        chbRand = findViewById(R.id.chbRand)
        chbTruth = findViewById(R.id.chbTruth)
        chbFalce = findViewById(R.id.chbFalce)

        //ADS
        MobileAds.initialize(this)
        mAdView = findViewById(R.id.settings_banner)
        mAdView.visibility = View.VISIBLE
        mAdView.loadAd(AdRequest.Builder().build())

        // Starts fetching the rewarded ad at once so it is likely ready by the time the user taps
        // a locked mode.
        loadReward()

        //10 min timer
        val showTime = 600000L
        if (System.currentTimeMillis() - loadTime() > showTime) {
            save(1)
            chbRand.isChecked = true
            chbTruth.isChecked = false
            chbFalce.isChecked = false
        }


        // Restores the saved mode, and any value outside 1..3 falls back to random. After the
        // reset above this reads 1, so only an unexpired unlock can bring back 2 or 3.
        when (load()) {
            1 ->
                chbRand.isChecked = true
            2 ->
                chbTruth.isChecked = true
            3 ->
                chbFalce.isChecked = true
            else ->
                chbRand.isChecked = true
        }

        // Cancelable rating dialog with saveReview false, so saveRev never runs from this entry
        // point.
        btnRate.setOnClickListener {
            showReview(true, false)
        }

        // Each card forwards its tap to its check box, so the whole card acts as the control and
        // the check box's own listener runs.
        btnRand.setOnClickListener {
            chbRand.performClick()
        }
        btnTrue.setOnClickListener {
            chbTruth.performClick()
        }
        btnFalce.setOnClickListener {
            chbFalce.performClick()
        }

        // When no app can handle the link, the ActivityNotFoundException is caught and the tap
        // does nothing.
        btnRNG.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(rngLink)
            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
        }
        btnBoxTimer.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(timerLink)
            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
        }
        btnLieDetector.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(detectorLink)
            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
        }
        btnPrivacy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(privacyLink)
            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
        }
        btnSend.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(mail)
            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
        }

        // CheckBox.performClick toggles the box before this listener runs, so every branch sets
        // all three states explicitly; otherwise tapping an already checked box would leave it
        // unchecked.
        chbRand.setOnClickListener {
            chbRand.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            chbTruth.isChecked = false
            chbFalce.isChecked = false
            chbRand.isChecked = true
            save(1)
        }
        // Truth needs an unexpired unlock. Once ten minutes have passed, the toggle is undone and
        // showChoose offers the reward, with 2 telling the reward callback which mode to select.
        chbTruth.setOnClickListener {
            chbTruth.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            if (System.currentTimeMillis() - loadTime() > showTime) {
                chbTruth.isChecked = false
                showChoose(false, 2)
            } else {
                chbRand.isChecked = false
                chbFalce.isChecked = false
                chbTruth.isChecked = true
                save(2)
            }
        }
        // Same gate as truth, passing 3 so the reward selects this mode.
        chbFalce.setOnClickListener {
            chbFalce.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            if (System.currentTimeMillis() - loadTime() > showTime) {
                chbFalce.isChecked = false
                showChoose(false, 3)
            } else {
                chbTruth.isChecked = false
                chbRand.isChecked = false
                chbFalce.isChecked = true
                save(3)
            }
        }

        back.setOnClickListener {
            // Goes through the activity's back handling, which finishes this screen.
            super.onBackPressed()
        }
    }

    /**
     * Builds a rating dialog with five star buttons. stars starts at 0 and btn ignores taps until
     * a star is chosen. Tapping star n paints stars 1..n green and the rest plain, sets title n
     * and records n. cancelable decides whether back or an outside tap dismisses the dialog, and
     * saveReview decides whether submitting calls saveRev.
     */
    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    fun showReview(cancelable: Boolean, saveReview: Boolean) {
        val factory = LayoutInflater.from(this)
        val view: View = factory.inflate(R.layout.review, null)
        val builder = AlertDialog.Builder(this)

        builder.setView(view)

        val close = view.findViewById<ImageButton>(R.id.close_rev)
        val btn = view.findViewById<Button>(R.id.button_rev)
        val title = view.findViewById<TextView>(R.id.title_rev)
        val stars1 = view.findViewById<ImageButton>(R.id.st1)
        val stars2 = view.findViewById<ImageButton>(R.id.st2)
        val stars3 = view.findViewById<ImageButton>(R.id.st3)
        val stars4 = view.findViewById<ImageButton>(R.id.st4)
        val stars5 = view.findViewById<ImageButton>(R.id.st5)
        btn.isClickable = false

        // Local captured by the star and submit lambdas; it is the only record of the chosen
        // rating.
        var stars = 0

        builder.setCancelable(cancelable)
        val dialog = builder.create()
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))

        stars1.setOnClickListener {
            stars1.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            stars1.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars2.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars3.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars4.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars5.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            title.setText(R.string.revTitle1)
            btn.isClickable = true
            stars = 1
        }

        stars2.setOnClickListener {
            stars2.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            stars1.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars2.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars3.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars4.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars5.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            title.setText(R.string.revTitle2)
            btn.isClickable = true
            stars = 2
        }

        stars3.setOnClickListener {
            stars3.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            stars1.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars2.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars3.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars4.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            stars5.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            title.setText(R.string.revTitle3)
            btn.isClickable = true
            stars = 3
        }

        stars4.setOnClickListener {
            stars4.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            stars1.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars2.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars3.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars4.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars5.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star))
            title.setText(R.string.revTitle4)
            btn.isClickable = true
            stars = 4
        }

        stars5.setOnClickListener {
            stars5.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            stars1.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars2.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars3.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars4.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            stars5.setImageDrawable(resources.getDrawable(R.drawable.ic_rev_star_green))
            title.setText(R.string.revTitle5)
            btn.isClickable = true
            stars = 5
        }

        // Ratings 1 to 4 only show a thank-you toast. A rating of 5 opens this app's store page,
        // built from packageName. With stars still 0 no branch matches and the dialog stays open.
        btn.setOnClickListener {
            when (stars) {
                1 -> {
                    Toast.makeText(this, R.string.tnx, Toast.LENGTH_SHORT).show()
                    if (saveReview && stars != 0)
                        saveRev()
                    dialog.cancel()
                }
                2 -> {
                    Toast.makeText(this, R.string.tnx, Toast.LENGTH_SHORT).show()
                    if (saveReview && stars != 0)
                        saveRev()
                    dialog.cancel()
                }
                3 -> {
                    Toast.makeText(this, R.string.tnx, Toast.LENGTH_SHORT).show()
                    if (saveReview && stars != 0)
                        saveRev()
                    dialog.cancel()
                }
                4 -> {
                    Toast.makeText(this, R.string.tnx, Toast.LENGTH_SHORT).show()
                    if (saveReview && stars != 0)
                        saveRev()
                    dialog.cancel()
                }
                5 -> {
                    val packagename = packageName
                    try { startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packagename"))) } catch (e: ActivityNotFoundException) {}
                    if (saveReview && stars != 0)
                        saveRev()
                    dialog.cancel()
                }
            }
        }
        // Dismisses without rating and without calling saveRev.
        close.setOnClickListener {
            dialog.cancel()
        }

        dialog.setOnShowListener {
        }
        dialog.show()

        // Applied after show(), once the dialog window exists, so the window wraps the inflated
        // layout.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Offers to unlock mode item (2 or 3) through a rewarded ad. The dialog is built with the
     * caller's cancelable flag; both callers pass false, so it leaves only through its close
     * button or a completed reward. The reward callback writes the mode, checks its box, and
     * saveTime starts a new ten-minute window before the dialog closes.
     */
    fun showChoose(cancelable: Boolean, item: Int) {
        val factory = LayoutInflater.from(this)
        val view: View = factory.inflate(R.layout.reward_or_pay, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)

        val close = view.findViewById<ImageButton>(R.id.close_rev)
        val btnReward = view.findViewById<Button>(R.id.button_rew)

        builder.setCancelable(cancelable)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))

        btnReward.setOnClickListener {
            val rewardedAd = mRewardedAd
            if (rewardedAd != null) {
                // This listener fires only when the user earns the reward, not on showing alone;
                // clearing the holder and reloading are handled by the callbacks set in
                // loadReward.
                rewardedAd.show(this, OnUserEarnedRewardListener { rewardItem ->
                    Log.d(TAG, "User earned the reward.")
                    // An item other than 2 or 3 selects no mode but still restarts the window
                    // below.
                    when (item) {
                        2 -> {
                            save(2)
                            chbRand.isChecked = false
                            chbFalce.isChecked = false
                            chbTruth.isChecked = true
                        }
                        3 -> {
                            save(3)
                            chbRand.isChecked = false
                            chbFalce.isChecked = true
                            chbTruth.isChecked = false
                        }
                    }
                    // Starting the window here is what lets later taps and onCreate skip the
                    // reward gate for the next ten minutes.
                    saveTime()
                    Toast.makeText(this, R.string.unlocked, Toast.LENGTH_SHORT).show()
                    dialog.cancel()
                })
            } else {
                // No ad has loaded yet, or the last one was used. The dialog stays open so the
                // user can try again once loadReward has fetched another.
                Log.d(TAG, "The rewarded ad wasn't ready yet.")
                Toast.makeText(this, R.string.noLoadAd, Toast.LENGTH_SHORT).show()
            }
        }

        // The dialog opens only once the window has run out, so closing it falls back to random,
        // as onCreate does.
        close.setOnClickListener {
            chbTruth.isChecked = false
            chbFalce.isChecked = false
            chbRand.isChecked = true
            save(1)
            dialog.cancel()
        }

        dialog.setOnShowListener {
        }
        dialog.show()

        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * All four accessors share one private preferences file. save stores the mode under setting;
     * apply writes to disk in the background, while later reads in this process see the value at
     * once.
     */
    fun save(number: Int) {
        val sharedPref = getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("setting", number)
        editor.apply()
    }

    /**
     * Defaults to 1 when nothing is saved, so a fresh install starts in random mode.
     */
    fun load(): Int {
        val sharedPref = getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        return sharedPref.getInt("setting", 1)
    }

    /**
     * Stamps the moment of the last earned reward, which all the ten-minute checks measure from.
     */
    fun saveTime() {
        val sharedPref = getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putLong("adTime", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * Returns 0 when no reward was ever earned, which makes every unlock check see an expired
     * window.
     */
    fun loadTime(): Long {
        val sharedPref = getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        return sharedPref.getLong("adTime", 0)
    }

    /**
     * Requests one rewarded ad and stores it in mRewardedAd when it arrives. After a failed load
     * the holder stays null, and another request is made only by the next onCreate or after a
     * shown ad ends.
     */
    fun loadReward() {
        val adRequest = AdRequest.Builder().build()


        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                mRewardedAd = rewardedAd
                // The callback is attached as soon as the ad loads, before any show(), so every
                // showing reports through it.
                rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        Log.d(TAG, "Ad was clicked.")
                    }

                    // The reference is dropped after one showing so the same rewarded ad is
                    // not shown twice, and the next one is loaded.
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.")
                        mRewardedAd = null
                        loadReward()
                    }

                    // A failed showing also consumes the ad: the holder is cleared and a fresh
                    // load starts, as on dismissal.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e(TAG, "Ad failed to show fullscreen content.")
                        mRewardedAd = null
                        loadReward()
                    }

                    override fun onAdImpression() {
                        Log.d(TAG, "Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }
                }
            }

        })
    }

    fun saveRev() {
    }
}
