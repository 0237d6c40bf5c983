package mch.pavel.lovetest

import android.widget.CheckBox
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardedAd

val TAG = "SettingActivity"
private const val rngLink = "https://play.google.com/store/apps/details?id=com.example.randomizer"
private const val timerLink = "https://play.google.com/store/apps/details?id=com.example.boxingtimer"
private const val detectorLink = "https://play.google.com/store/apps/details?id=com.example.liedetector"
private const val privacyLink =
    "https://docs.google.com/document/d/PRIVACY_DOCUMENT_ID"
private const val mail = "mailto:support@devsupport.example"
/**
 * Starts null and is file-level, so readers must null-check it before use.
 */
var mRewardedAd: RewardedAd? = null
private var buttonBool: Boolean = true

/**
 * These are file-level, so one set is shared by every activity instance. Each must be assigned
 * before its first read, or Kotlin throws UninitializedPropertyAccessException.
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

internal lateinit var chbTruth: CheckBox
internal lateinit var chbFalce: CheckBox
internal lateinit var chbRand: CheckBox

lateinit var mAdView: AdView
