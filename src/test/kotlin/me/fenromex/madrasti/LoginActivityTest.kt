/*
 * Drives LoginActivity under Robolectric against a fresh server in each test and checks what each
 * kind of code leaves behind: the MyPref shared preferences, the Realm rows and the next activity
 * started. Student and teacher codes reach the main screen. A principal code only stores
 * preferences, and the main screen follows on the next start. Empty and unknown codes only raise
 * toasts. A stored loggedIn flag skips the login screen entirely.
 */
package me.fenromex.madrasti

import android.content.Context
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import io.realm.Realm
import me.fenromex.madrasti.DB.Classes
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.DB.Teachers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * A getter, so each read asks the application afresh for the same MyPref file the app writes.
     */
    private val pref get() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    @Before
    fun setUp() = freshServer()

    @Test
    fun loginScreenShowsCodeFieldButtonAndPortal() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(activity.findViewById<EditText>(R.id.userid_edittext_login_activity).isShown)
        assertTrue(activity.findViewById<Button>(R.id.login_btn_login_activity).isShown)
        // Robolectric's shadow records the last URL the WebView loaded, which must be the portal
        // page.
        assertEquals("https://www.school-portal.example/good", shadowOf(activity.findViewById<WebView>(R.id.webView1)).lastLoadedUrl)
    }

    @Test
    fun studentCodeStoresTheStudentAndOpensTheMainScreen() {
        val main = loginToMain("1001")
        // The flag comes first, then the seven strings in this key order; a null would mean the
        // key was never written.
        assertEquals(listOf(true, "StudentType", "1", "علي حسن", "1", "الخامس", "1", "مدرسة النور"),
            listOf(pref.getBoolean("loggedIn", false)) + listOf("type", "userId", "userName", "classID", "className", "schoolid", "schoolName").map { pref.getString(it, null) })
        val student = Realm.getDefaultInstance().where(Students::class.java).findAll().single()
        assertEquals(listOf("1", "علي حسن", "1", "الخامس", "1"), listOf(student.sid, student.name, student.clsId, student.clsName, student.schoolID))
        assertTrue(main.navigationView.isAttachedToWindow)
    }

    @Test
    fun teacherCodeStoresClassesSubjectsAndStudents() {
        loginToMain("2101")
        assertEquals(listOf(true, "TeacherType", "101", "أحمد محمود", "1"),
            listOf(pref.getBoolean("loggedIn", false)) + listOf("type", "userId", "userName", "schoolid").map { pref.getString(it, null) })
        val realm = Realm.getDefaultInstance()
        val teacher = realm.where(Teachers::class.java).findAll().single()
        assertEquals(101, teacher.Tid)
        // Teacher 101 is linked to classes 1 and 2, in that order.
        assertEquals(listOf(1, 2), teacher.clss.map { it.clsId })
        assertEquals("الخامس - A_1", realm.where(Classes::class.java).equalTo("clsId", 1).findFirst()!!.clsName)
        // Three subjects and six teacher-student links in all; student 5 is filed under class 2.
        assertEquals(3L, realm.where(Subjects::class.java).count())
        assertEquals(1, realm.where(Subjects::class.java).equalTo("clsId.clsId", 1).and().equalTo("subId", 3).findAll().size)
        assertEquals(6L, realm.where(TeacherStudents::class.java).count())
        assertEquals(2, realm.where(TeacherStudents::class.java).equalTo("sid", "5").findFirst()!!.clsId!!.clsId)
    }

    @Test
    fun principalCodeStoresPrefsThenTheNextStartShowsTheSchoolsAnnouncements() {
        val login = typeCode("3201")
        // The type key is awaited rather than read at once, because it appears only after the
        // server's answer to the login.
        idleUntil("principal prefs") { pref.getString("type", null) == "PrincipleType" }
        assertEquals(listOf("خالد يوسف", "1"), listOf("userName", "schoolid").map { pref.getString(it, null) })
        // A principal gets no next activity and no Student or Teacher rows from this login.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(0L, Realm.getDefaultInstance().where(Students::class.java).count() + Realm.getDefaultInstance().where(Teachers::class.java).count())
        // A second LoginActivity, as on the next app start, now goes to the main screen, which
        // lists school 1's announcements in table order.
        val main = startedMain(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        val want = table("announcements").filter { it["school"] == 1 }.map { it["content"] }
        val rv = main.rows(R.id.recyclyrview_adsfragment, want.size)
        assertEquals(want, want.indices.map { rv.text(it, R.id.content_textview_ad_list_row) })
    }

    @Test
    fun unknownCodeAndEmptyFieldGiveToasts() {
        // The empty field is refused without a wait, unlike the unknown code below, whose toast
        // follows the server's answer.
        typeCode("")
        assertEquals("الرجاء ادخال الرمز الخاص بك", ShadowToast.getTextOfLatestToast())
        val login = typeCode("9999")
        idleUntil("wrong code toast") { ShadowToast.getTextOfLatestToast() == "الرمز الذي ادخلته خاطئ, الرجاء التأكد من صحة الرمز." }
        assertNull(shadowOf(login).nextStartedActivity)
        // A wrong code writes no preference at all.
        assertTrue(pref.all.isEmpty())
    }

    @Test
    fun loggedInAlreadyGoesStraightToTheMainScreen() {
        // apply is enough, since the activity reads the same in-memory preferences.
        pref.edit().putBoolean("loggedIn", true).apply()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
