/*
 * Runs the app under Robolectric with native graphics so each drawn screen can be written to disk.
 * Without a code property only the login screen is saved. With one, the code is typed, the main
 * screen is awaited until its announcements list has rows, and both screens are saved.
 */
package me.fenromex.madrasti

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import me.fenromex.madrasti.server.SchoolServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (README): the stand-in server, then the app from its launcher as Android
 * starts it; saves each screen as a PNG under target/screens. With -Dcode=... it logs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Idles once so the screen settles, then draws the decor view at its laid-out size into an
     * ARGB bitmap and writes it as PNG, creating the folder when needed.
     */
    private fun snap(activity: Activity, name: String) {
        idleUntil { true }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile.apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: $file")
    }

    @Test
    fun start() {
        println("school server: " + SchoolServer.start())
        val code = System.getProperty("code")
        if (code.isNullOrEmpty()) {
            snap(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "login")
            return
        }
        val login = typeCode(code)
        snap(login, "login")
        try {
            val main = startedMain(login)
            idleUntil("announcements") { (main.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)?.adapter?.itemCount ?: 0) > 0 }
            snap(main, "main")
        } catch (e: AssertionError) {
            // Reached when a wait gives up; the run still passes, printing the latest toast or
            // else the error's message.
            println("no main screen: " + (ShadowToast.getTextOfLatestToast() ?: e.message))
        }
    }
}
