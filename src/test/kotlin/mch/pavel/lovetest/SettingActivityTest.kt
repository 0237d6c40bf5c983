package mch.pavel.lovetest

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opens the screen as the launcher does: the manifest's MAIN/LAUNCHER entry. */
fun launch(): SettingActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(info.name) as Class<Activity>
    return Robolectric.buildActivity(screen, intent.setClassName(app, info.name)).setup().get() as SettingActivity
}

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun opensFromLauncherOnRandom() {
        launch()
        assertTrue(chbRand.isChecked)
        assertFalse(chbTruth.isChecked)
        assertFalse(chbFalce.isChecked)
    }
}
