package me.fenromex.madrasti

import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun loginScreenShowsCodeFieldButtonAndPortal() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(activity.findViewById<EditText>(R.id.userid_edittext_login_activity).isShown)
        assertTrue(activity.findViewById<Button>(R.id.login_btn_login_activity).isShown)
        assertEquals("https://www.school-portal.example/good", shadowOf(activity.findViewById<WebView>(R.id.webView1)).lastLoadedUrl)
    }
}
