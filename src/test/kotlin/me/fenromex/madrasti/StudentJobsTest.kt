/*
 * Walks student 1 (code 1001) through each section of MainActivity under Robolectric: drawer and
 * back stack, announcements, absences, timetable, homeworks, degrees, exams, chat, push
 * registration and pushes, a second account, and logout. Each test starts from a fresh server, and
 * expected values come from the server's tables via table() rather than literals. Further tests
 * rebuild sections as after a rotation, recycle rows, leave screens before their answer and make
 * the server fail, collecting uncaught exceptions from other threads into a list that must stay
 * empty.
 */
package me.fenromex.madrasti

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.graphics.drawable.DrawerArrowDrawable
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.onesignal.OneSignal
import io.realm.Realm
import java.util.Collections
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.fragments.AdsFragment
import me.fenromex.madrasti.fragments.SelectAccountModal
import me.fenromex.madrasti.server.SchoolServer
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StudentJobsTest {

    @Before
    fun setUp() = freshServer()

    /**
     * Restores the default handler that watchCrashes replaced, so later tests in the same JVM stop
     * collecting into this instance.
     */
    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(null)

    /**
     * Synchronized because the handler appends from whichever thread failed while the test thread
     * reads the list.
     */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
    private var callsBefore = 0

    /** From now on, keeps what other threads leave uncaught; on Android each would crash the app. */
    private fun watchCrashes() {
        // Counted before the handler is set: with 2 calls open now, answered waits until at most 2
        // remain.
        callsBefore = apolloClient.activeCallsCount()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
    }

    /** Waits until the server answered the calls the app made since, or a thread crashed. */
    private fun answered() = idleUntil("answers") { crashes.isNotEmpty() || apolloClient.activeCallsCount() <= callsBefore }

    /** The shown section as Android rebuilds it after a rotation: a new instance of its class with its arguments. */
    private fun MainActivity.rebuildShown() = supportFragmentManager.run {
        // The fragment now in main_content; only its class name and arguments pass to the rebuild,
        // so state kept in fields is lost, as on a real rotation.
        val shown = findFragmentById(R.id.main_content)!!
        // commitNow makes the replacement take effect before the caller looks for rows.
        beginTransaction().replace(R.id.main_content, Fragment.instantiate(this@rebuildShown, shown.javaClass.name, shown.arguments)).commitNow()
    }

    /**
     * Ids are compared as text, so an Int in the test data matches a String id; first throws when
     * no row has the id.
     */
    private fun name(table: String, id: Any?) = table(table).first { it["id"].toString() == id.toString() }["name"].toString()

    /** Student 1's chat with teacher 101, its history shown. */
    private fun openChat(main: MainActivity): RecyclerView {
        // Opens the chat section, waits for one row per teacher-subject pair of class 1, then taps
        // the first row.
        main.open(R.id.nd_chat_id)
        main.rows(R.id.recyclyrview_onefragment, table("teachersubjects").count { it["classId"] == 1 })
            .row(0).performClick()
        // The whole messages table is expected, since the seed history is this pair's.
        return main.rows(R.id.recyclyrview_chatfragment, table("messages").size)
    }

    /** Hands a push from teacher 101 to student 1 in, off the main thread as the push service does. */
    private fun push(type: String) = Thread {
        // Runs on a new thread and is joined, so handling is done when push returns, though
        // anything it posts to the main thread may still be queued.
        OneSignal.handleNotification(JSONObject().put("type", type).put("from", 101).put("to", 1)
            .put("content", "الامتحان يوم الأحد").put("created_at", "2024-10-05"))
    }.run { start(); join() }

    @Test
    fun job3_mainScreenDrawerAndBackStack() {
        val main = loginToMain("1001")
        // The drawer header shows the student's name and the first class's name.
        assertEquals(name("students", 1), main.findViewById<TextView>(R.id.nv_studentname).text.toString())
        assertEquals(table("classes")[0]["className"], main.findViewById<TextView>(R.id.nv_classname).text.toString())
        val menu = main.navigationView.menu
        // Teacher-only items and payments must be hidden; every other item must be visible.
        val teacherItems = listOf(R.id.nd_t_ads_id, R.id.nd_t_abscense_id, R.id.nd_t_homeworks_id, R.id.nd_t_degrees_id,
            R.id.nd_t_chat_id, R.id.nd_t_update_id, R.id.nd_t_addschool_id, R.id.nd_t_logout_id)
        (0 until menu.size()).map { menu.getItem(it) }.forEach { assertEquals(it.itemId !in teacherItems + R.id.nd_payments_id, it.isVisible) }
        idleUntil("announcements") { main.supportFragmentManager.findFragmentById(R.id.main_content) is AdsFragment }
        // The hamburger icon shows at the root; with the chat opened over the announcements, two
        // back stack entries exist and the icon changes.
        assertTrue(main.toolbar.navigationIcon is DrawerArrowDrawable)
        openChat(main)
        assertEquals(2, main.supportFragmentManager.backStackEntryCount)
        assertFalse(main.toolbar.navigationIcon is DrawerArrowDrawable)
        (0 until main.toolbar.childCount).map { main.toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // Tapping the toolbar's navigation button pops only the chat.
        idleUntil("chat popped") { main.supportFragmentManager.backStackEntryCount == 1 }
        assertTrue(main.toolbar.navigationIcon is DrawerArrowDrawable)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed() // an open drawer takes the press
        assertFalse(main.isFinishing)
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        drawer.closeDrawer(GravityCompat.START, false) // ends the closing slide, which Robolectric does not play
        // With the drawer closed and one entry left, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun job4_announcements() {
        // Only school 1's announcements, in table order, matched row by row on content and date.
        val want = table("announcements").filter { it["school"] == 1 }
        val rv = loginToMain("1001").rows(R.id.recyclyrview_adsfragment, want.size)
        want.forEachIndexed { i, a ->
            assertEquals(a["content"], rv.text(i, R.id.content_textview_ad_list_row))
            assertEquals(a["announcementDate"], rv.text(i, R.id.date_textview_ad_list_row))
        }
    }

    @Test
    fun job5_absences() {
        val want = table("absences").filter { it["student"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_abscense_id)
        val rv = main.rows(R.id.recyclyrview_absencefragment, want.size)
        // Only the first of student 1's absences is checked, on date and reason.
        assertEquals(want[0]["absenceDate"], rv.text(0, R.id.date_textview_absence_list_row))
        assertEquals(want[0]["reason"], rv.text(0, R.id.reason_textview_absence_list_row))
    }

    @Test
    fun job6_dailyTimetable() {
        val want = table("dailylessons").filter { it["class"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_daily_id)
        val rv = main.rows(R.id.recyclyrview_dailylessonsfragment, want.size)
        want.forEachIndexed { i, d ->
            assertEquals(d["day"], rv.text(i, R.id.day_textview_dailylesson_list_row))
            // The first lesson reads subject name - teacher name - time, with both names resolved
            // from their ids.
            assertEquals("${name("subjects", d["one"])} - ${name("teachers", d["oneTeacher"])} - ${d["oneTime"]}",
                rv.text(i, R.id.one_textview_dailylesson_list_row))
        }
    }

    @Test
    fun job7_homeworksWithThumbnailOnlyForHomeworkssImages() {
        val want = table("homeworks").filter { it["class"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_homeworks_id)
        val rv = main.rows(R.id.recyclyrview_homeworksfragment, want.size)
        val thumb = { i: Int -> rv.row(i).findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row) }
        want.forEachIndexed { i, h -> assertEquals(h["content"], rv.text(i, R.id.content_textview_homeworks_list_row)) }
        // Guards the test data: only the first homework's image path contains homeworkss, so only
        // its row may get a thumbnail, which loads asynchronously.
        assertTrue(want[0]["img"].toString().contains("homeworkss") && !want[1]["img"].toString().contains("homeworkss"))
        idleUntil("thumbnail") { thumb(0).drawable != null }
        assertNull(thumb(1).drawable)
    }

    @Test
    fun job8_degrees() {
        val want = table("degrees").filter { it["student"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_degrees_id)
        // Each row joins subject name, month and degree with " - ".
        val rv = main.rows(R.id.recyclyrview_degreesfragment, want.size)
        want.forEachIndexed { i, d ->
            assertEquals("${name("subjects", d["subject"])} - ${d["month"]} - ${d["degree"]}", rv.text(i, R.id.subject_textview_degree_list_row))
        }
    }

    @Test
    fun job9_exams() {
        val want = table("exams").filter { it["class"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_exams_id)
        // Exams reuse the daily lessons' list id and the announcement row ids; the text keeps a
        // trailing space after the exam type.
        val rv = main.rows(R.id.recyclyrview_dailylessonsfragment, want.size)
        want.forEachIndexed { i, e ->
            assertEquals("${name("subjects", e["subject"])} - ${e["examType"]} ", rv.text(i, R.id.content_textview_ad_list_row))
            assertEquals(e["date"], rv.text(i, R.id.date_textview_ad_list_row))
        }
    }

    @Test
    fun job10_chatWithTeacher() {
        val main = loginToMain("1001")
        val rv = openChat(main)
        val history = table("messages")
        // The first seed message is the student's own, on the right; the second is the teacher's,
        // on the left with the teacher's name as sender.
        assertEquals(history[0]["message"], rv.text(0, R.id.txtMsgRight))
        assertEquals(history[1]["message"], rv.text(1, R.id.txtMsgLft))
        assertEquals(name("teachers", 101), rv.text(1, R.id.lblMsgFromLft))
        val input = main.findViewById<EditText>(R.id.inputMsg)
        input.setText("هل يوجد واجب؟")
        main.findViewById<Button>(R.id.btnSendChat).performClick()
        // Three seed messages plus the sent one make 4; the field clears once the send is handled.
        idleUntil("message stored and field cleared") { history.size == 4 && input.text.isEmpty() }
        assertEquals(listOf(1, 101, "هل يوجد واجب؟"), listOf(history[3]["fromUser"], history[3]["toUser"], history[3]["message"]))
        // A local broadcast under the action the chat listens for brings a message from teacher
        // 101, shown as a fourth left-hand row.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("recived-notifiction-chat").putExtra("from", "101").putExtra("content", "نعم"))
        assertEquals("نعم", main.rows(R.id.recyclyrview_chatfragment, 4).text(3, R.id.txtMsgLft))
    }

    @Test
    fun emptyChatMessageMarksFieldAndSendsNothing() {
        val main = loginToMain("1001")
        val shown = openChat(main).adapter!!.itemCount
        main.findViewById<Button>(R.id.btnSendChat).performClick()
        // An empty send makes no request to wait for, so a short sleep and one main-looper idle
        // give any stray send time to land before the count.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("الرجاء ادخال رسالة.", main.findViewById<EditText>(R.id.inputMsg).error.toString())
        assertEquals(shown, table("messages").size)
    }

    @Test
    fun job11_pushRegistration() {
        var device: String? = null
        // Registered before login so the device id handed to the app can be compared with the
        // stored token.
        OneSignal.idsAvailable { id, _ -> device = id }
        val main = loginToMain("1001")
        idleUntil("tokkenSet") { main.pref!!.getBoolean("tokkenSet", false) }
        // Exactly one token row, for user 1, holding that id.
        assertEquals(listOf(mapOf("user" to 1, "token" to device)), table("tokens").map { mapOf("user" to it["user"], "token" to it["token"]) })
    }

    @Test
    fun job12_pushShowsInOpenChat() {
        val main = loginToMain("1001")
        openChat(main)
        // A chat-type push from teacher 101 lands as a fourth left-hand row in the open chat.
        push("teacherchattostudent")
        val rv = main.rows(R.id.recyclyrview_chatfragment, 4)
        assertEquals("الامتحان يوم الأحد", rv.text(3, R.id.txtMsgLft))
    }

    @Test
    fun pushOfAnotherTypeIsOnlyLogged() {
        loginToMain("1001")
        var got = 0
        // Counts chat broadcasts; a push of another type must send none and only log its type
        // under the OneSignalExample tag.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { got++ }
        }, IntentFilter("recived-notifiction-chat"))
        push("announcement")
        // Runs anything the push posted to the main thread before counting.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, got)
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").any { it.msg.contains("announcement") })
    }

    @Test
    fun job13_secondAccountThenSectionsAskWhichOne() {
        loginToMain("1001").addAccount(R.id.nd_addstudents_id, "1004")
        val students = Realm.getDefaultInstance().where(Students::class.java).findAll()
        assertEquals(listOf("1", "4"), students.map { it.sid })
        // A new MainActivity, as on the next start; with two stored students the section first
        // shows the account sheet, and index 1 picks student 4.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        next.open(R.id.nd_abscense_id)
        val modal = next.supportFragmentManager.findFragmentByTag("selectaccount_modal") as SelectAccountModal
        modal.view!!.findViewById<Spinner>(R.id.select_account_spinner).setSelection(1)
        modal.view!!.findViewById<Button>(R.id.accountDone).performClick()
        val want = table("absences").filter { it["student"] == 4 }
        val rv = next.rows(R.id.recyclyrview_absencefragment, want.size)
        assertEquals(want[0]["reason"], rv.text(0, R.id.reason_textview_absence_list_row))
    }

    @Test
    fun accountWhoseIdIsPartOfAStoredOneIsAdded() {
        // A copy of student 1 under id 12 and code 1012; its id text contains "1", the id of the
        // account added next, which must still be added.
        table("students").add(HashMap(table("students")[0]).apply { put("id", 12); put("code", "1012") })
        loginToMain("1012").addAccount(R.id.nd_addstudents_id, "1001")
        assertEquals(listOf("12", "1"), Realm.getDefaultInstance().where(Students::class.java).findAll().map { it.sid })
    }

    @Test
    fun accountSheetWithNoStoredStudentOnlyCloses() {
        val main = loginToMain("1001")
        main.open(R.id.nd_logout_id)
        // After logout has emptied the stored students, the sheet is shown by hand; its done
        // button must only dismiss it.
        SelectAccountModal.newInstance(3).show(main.supportFragmentManager, "selectaccount_modal")
        idleUntil { true }
        (main.supportFragmentManager.findFragmentByTag("selectaccount_modal") as SelectAccountModal)
            .view!!.findViewById<Button>(R.id.accountDone).performClick()
        idleUntil("sheet closed") { main.supportFragmentManager.findFragmentByTag("selectaccount_modal") == null }
    }

    @Test
    fun sectionsRebuiltAfterRotationAskForTheSameIds() {
        val main = loginToMain("1001")
        // For three list sections: open, wait for the expected count, rebuild as after a rotation,
        // and expect the same count again from the rebuilt fragment.
        listOf(Triple(R.id.nd_ads_id, R.id.recyclyrview_adsfragment, table("announcements").count { it["school"] == 1 }),
            Triple(R.id.nd_daily_id, R.id.recyclyrview_dailylessonsfragment, table("dailylessons").count { it["class"] == 1 }),
            Triple(R.id.nd_degrees_id, R.id.recyclyrview_degreesfragment, table("degrees").count { it["student"] == 1 })
        ).forEach { (item, list, n) ->
            main.open(item)
            main.rows(list, n)
            main.rebuildShown()
            main.rows(list, n)
        }
        // The chat is rebuilt too and must show its full history again.
        openChat(main)
        main.rebuildShown()
        main.rows(R.id.recyclyrview_chatfragment, table("messages").size)
    }

    @Test
    fun sectionsAnsweredWithErrorsAndNoDataDoNotCrash() {
        // Watching starts before login, so calls made during login count as new.
        watchCrashes()
        // serverLoses is applied to every table these sections read; the sections must then come
        // up without any thread crashing.
        listOf("announcements", "absences", "dailylessons", "homeworks", "degrees", "exams", "messages").forEach { serverLoses(it) }
        val main = loginToMain("1001")
        answered()
        listOf(R.id.nd_abscense_id, R.id.nd_daily_id, R.id.nd_homeworks_id, R.id.nd_degrees_id, R.id.nd_exams_id).forEach {
            main.open(it)
            // Each section's calls are waited out before the next opens, so each gets its answer.
            answered()
        }
        main.open(R.id.nd_chat_id)
        main.rows(R.id.recyclyrview_onefragment, table("teachersubjects").count { it["classId"] == 1 }).row(0).performClick()
        answered()
        // teachersubjects is lost only after the chat list was used once, then the chat section is
        // opened again against it.
        serverLoses("teachersubjects")
        main.open(R.id.nd_chat_id)
        answered()
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun sectionsLeftBeforeTheirAnswerDoNotCrash() {
        watchCrashes()
        val main = loginToMain("1001")
        answered()
        // The server answers nothing while its lock is held, so each screen is left before its answer.
        synchronized(SchoolServer::class.java) {
            main.open(R.id.nd_homeworks_id)
            main.open(R.id.nd_abscense_id)
        }
        answered()
        openChat(main)
        main.findViewById<EditText>(R.id.inputMsg).setText("هل يوجد واجب؟")
        // Sending and popping the chat under the lock makes the send's answer arrive after the
        // chat fragment is gone.
        synchronized(SchoolServer::class.java) {
            main.findViewById<Button>(R.id.btnSendChat).performClick()
            main.supportFragmentManager.popBackStackImmediate()
        }
        answered()
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun chatShowsOnlyItsPartnersMessagesOnceEachAfterItsViewIsRebuilt() {
        val main = loginToMain("1001")
        openChat(main)
        val chat = main.supportFragmentManager.findFragmentById(R.id.main_content)!!
        // Detach then attach rebuilds the chat's view in the same fragment instance, after which
        // each partner message must still show once.
        main.supportFragmentManager.beginTransaction().detach(chat).attach(chat).commitNow()
        main.rows(R.id.recyclyrview_chatfragment, table("messages").size)
        // A message of another chat (from teacher 102) stays out; the partner's shows once.
        val broadcasts = LocalBroadcastManager.getInstance(main)
        broadcasts.sendBroadcast(Intent("recived-notifiction-chat").putExtra("from", "102").putExtra("to", "1").putExtra("content", "غدا عطلة"))
        broadcasts.sendBroadcast(Intent("recived-notifiction-chat").putExtra("from", "101").putExtra("to", "1").putExtra("content", "نعم"))
        // Delivers the broadcasts' work before counting.
        idleUntil { true }
        val shown = main.findViewById<RecyclerView>(R.id.recyclyrview_chatfragment)
        // The seed messages plus exactly the one from 101, at the next index.
        assertEquals(table("messages").size + 1, shown.adapter!!.itemCount)
        assertEquals("نعم", shown.text(table("messages").size, R.id.txtMsgLft))
    }

    @Test
    fun recycledHomeworkRowWithoutImageShowsNoThumbnail() {
        // Twenty copies of the second homework, whose image path lacks homeworkss, under ids 10 to
        // 29, so the list outgrows the screen.
        repeat(20) { table("homeworks").add(HashMap(table("homeworks")[1]).apply { put("id", 10 + it) }) }
        val want = table("homeworks").count { it["class"] == 1 }
        val main = loginToMain("1001")
        main.open(R.id.nd_homeworks_id)
        val first = main.rows(R.id.recyclyrview_homeworksfragment, want).row(0)
        val rv = first.parent as RecyclerView
        val thumb = { first.findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row).drawable }
        idleUntil("thumbnail") { thumb() != null }
        // Scrolls down until the first row's view is used again for a later homework, all without an image.
        repeat(want) { if (rv.getChildAdapterPosition(first) < 1) rv.scrollBy(0, first.height) }
        assertTrue(rv.getChildAdapterPosition(first) > 0)
        // Rebound to a homework with no image, the reused view must drop the earlier thumbnail.
        assertNull(thumb())
    }

    @Test
    fun job14_logout() {
        val main = loginToMain("1001")
        // Push registration is awaited first, so its preference is among those logout must clear.
        idleUntil("push registration done") { main.pref!!.getBoolean("tokkenSet", false) }
        main.open(R.id.nd_logout_id)
        // Logout deletes the stored students, empties the preferences, starts LoginActivity and
        // finishes.
        assertEquals(0, Realm.getDefaultInstance().where(Students::class.java).count())
        assertTrue(main.pref!!.all.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
