package me.fenromex.madrasti

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import me.fenromex.madrasti.server.SchoolServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until cond holds; the server answers on other threads. */
fun idleUntil(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Starts the stand-in server with its seed data (before the app reads its URL). */
fun freshServer() {
    SchoolServer.start()
    SchoolServer.reset()
}

/** A table of the stand-in server's store. */
fun table(name: String) = SchoolServer.store()[name]!!

/** Taps an item of the drawer's menu. */
fun MainActivity.open(item: Int) {
    navigationView.menu.performIdentifierAction(item, 0)
    idleUntil { true }
}

/** Opens the login screen as the launcher does, types code and taps the login button. */
fun typeCode(code: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.userid_edittext_login_activity).setText(code)
    login.findViewById<Button>(R.id.login_btn_login_activity).performClick()
    return login
}

/** Opens the add-account screen from the drawer item, types code and waits until the account is added. */
fun MainActivity.addAccount(item: Int, code: String) {
    open(item)
    findViewById<EditText>(R.id.userid_edittext_login_activity).setText(code)
    findViewById<Button>(R.id.login_btn_login_activity).performClick()
    idleUntil("account added") { ShadowToast.getTextOfLatestToast() == "تم اضافة الحساب بنجاح" }
}

/** Logs in with code and opens the main screen the login started. */
fun loginToMain(code: String): MainActivity = startedMain(typeCode(code))

fun startedMain(login: LoginActivity): MainActivity {
    var next: Intent? = null
    idleUntil("main screen started") { next = shadowOf(login).nextStartedActivity; next != null }
    shadowOf(Looper.getMainLooper()).idle()
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

/** Waits until the list holds n rows. */
fun MainActivity.rows(list: Int, n: Int): RecyclerView {
    var rv: RecyclerView? = null
    idleUntil("$n rows") { rv = findViewById(list); rv?.adapter?.itemCount == n }
    return rv!!
}

/** Scrolls row pos into view and lays it out. */
fun RecyclerView.row(pos: Int): android.view.View {
    scrollToPosition(pos)
    idleUntil("row $pos laid out") { findViewHolderForAdapterPosition(pos) != null }
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

fun RecyclerView.text(pos: Int, id: Int) = row(pos).findViewById<TextView>(id).text.toString()

/** The stand-in server loses its table [name]: what reads or writes it is answered with errors and no data. */
fun serverLoses(name: String) = SchoolServer.store().remove(name)
