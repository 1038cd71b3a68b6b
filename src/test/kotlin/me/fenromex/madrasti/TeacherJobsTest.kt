/*
 * Logs in as teacher 101 with code 2101 and drives the teacher sections through the drawer, the
 * toolbar menu and their bottom sheets: ticking students for absences, adding homeworks with or
 * without a camera or gallery picture, entering degrees, chatting with a student, sending stored
 * rows with the update item, and adding a second teacher. Local helpers wrap each gesture and idle
 * the main looper after it. Results are checked in Realm, in the server's tables and, after a
 * student login, on the student's screens.
 */
package me.fenromex.madrasti

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.apollographql.apollo.ApolloClient
import io.realm.Realm
import me.fenromex.madrasti.DB.Absences
import me.fenromex.madrasti.DB.Homeworks
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.DB.Teachers
import me.fenromex.madrasti.server.SchoolServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Teacher jobs 15-19 (GUIDE), each from the login screen with teacher 101 (code 2101). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeacherJobsTest {

    @Before fun server() = freshServer()

    /**
     * A getter, so each use takes Realm's default instance anew.
     */
    private val realm get() = Realm.getDefaultInstance()
    /**
     * Names of a class's students in table order, as the class lists are expected to show them.
     */
    private fun namesOfClass(cls: Int) = table("students").filter { it["studentClass"] == cls }.map { it["name"] }

    private fun MainActivity.action(item: Int) {
        // Fires the toolbar menu item as if tapped, then idles so its sheet or request starts.
        toolbar.menu.performIdentifierAction(item, 0)
        idleUntil { true }
    }

    /** The rows shown by the list [id] once it shows at least [n]. */
    private fun MainActivity.rows(id: Int, n: Int): List<View> {
        var rv: RecyclerView? = null
        // Waits until the adapter has at least n items and at least n views are laid out, because
        // holders are fetched by position next.
        idleUntil("$n rows") { rv = findViewById(id); (rv?.adapter?.itemCount ?: 0) >= n && rv!!.childCount >= n }
        // Needs every item laid out at once, since each position must have a bound holder.
        return (0 until rv!!.adapter!!.itemCount).map { rv!!.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The sheet's Dialog, found by tag in the given manager; the tag must be present for the cast
     * to hold.
     */
    private fun sheet(fm: FragmentManager, tag: String): Dialog = (fm.findFragmentByTag(tag) as DialogFragment).dialog

    /** Drawer -> classes -> the class named [cls] -> its list of students or homeworks. */
    private fun MainActivity.classOf(item: Int, cls: String) {
        open(item)
        // Waits for at least two classes, then taps the one whose name matches.
        rows(R.id.recyclyrview_onefragment, 2).first { it.text(R.id.name_textview_class_list_row) == cls }.performClick()
        idleUntil { true }
    }

    /** On the students of a class: ticks the names in order. */
    private fun MainActivity.tick(vararg names: String) {
        val rows = rows(R.id.recyclyrview_onefragment, 3)
        // Taps the name text; a second tap on a ticked name unticks it, as the first test shows.
        for (n in names) rows.first { it.text(R.id.tv_list_item_country_nm) == n }.findViewById<View>(R.id.tv_list_item_country_nm).performClick()
    }

    /** The menu action, lesson 3 and a reason, then save. */
    private fun MainActivity.saveAbsence() {
        action(R.id.action_search)
        val sheet = sheet(supportFragmentManager, "absence_modal")
        // Index 2 is the third lesson, stored as "3".
        sheet.findViewById<Spinner>(R.id.abscent_lesson_spinner).setSelection(2)
        sheet.findViewById<EditText>(R.id.abscent_reason_field).setText("سفر")
        idleUntil { true }
        sheet.findViewById<Button>(R.id.absenceDone).performClick()
        idleUntil { true }
    }

    /** On the homeworks of a class: the menu action, the content, [picture] to pick one, then add. */
    private fun MainActivity.addHomework(content: String, picture: (Dialog) -> Unit = {}) {
        action(R.id.action_add_homework_modal)
        // The homework sheet lives in the child manager of the last fragment, the class's
        // homeworks screen, not in the activity's manager.
        val sheet = sheet(supportFragmentManager.fragments.last().childFragmentManager, "homework_modal")
        sheet.findViewById<EditText>(R.id.homework_content_field).setText(content)
        picture(sheet)
        sheet.findViewById<Button>(R.id.HomeworkAddBtn).performClick()
        idleUntil { true }
    }

    /** Taps "add picture" and the choice at [index] (0 camera, 1 gallery). */
    private fun pick(sheet: Dialog, index: Int) {
        sheet.findViewById<Button>(R.id.HomeworkAddPicBtn).performClick()
        // Idles so the source chooser exists before the latest dialog is read.
        idleUntil { true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        idleUntil { true }
    }

    /**
     * A 6x4 bitmap of one colour, so a stored or served copy can be compared with sameAs.
     */
    private fun image(color: Int): Bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    /**
     * The row's thumbnail as a bitmap; the drawable must be a BitmapDrawable.
     */
    private fun View.thumb() = (findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row).drawable as BitmapDrawable).bitmap

    @Test
    fun absencesOfTickedStudentsAreStoredAndASecondTickUnmarks() {
        val main = loginToMain("2101")
        main.classOf(R.id.nd_t_abscense_id, "الخامس - A_1")
        val rows = main.rows(R.id.recyclyrview_onefragment, 3)
        assertEquals(namesOfClass(1), rows.map { it.text(R.id.tv_list_item_country_nm) })
        main.tick("سارة خالد")
        assertTrue(rows[1].findViewById<CheckBox>(R.id.checkBox).isChecked)
        // Then the first, the second again and the third: the second is unticked, leaving the
        // first and third.
        main.tick("علي حسن", "سارة خالد", "يوسف عمر")
        assertEquals(listOf(true, false, true), rows.map { it.findViewById<CheckBox>(R.id.checkBox).isChecked })
        main.saveAbsence()
        val stored = realm.where(Absences::class.java).findAll()
        // Only students 1 and 3 get rows, each with lesson 3, the reason, class 1 and teacher 101.
        assertEquals(listOf("1", "3"), stored.map { it.sid!!.sid })
        stored.forEach {
            assertEquals(listOf("3", "سفر", 1, 101), listOf(it.lesson, it.reason, it.clsId!!.clsId, it.Tid!!.Tid))
        }
    }

    @Test
    fun homeworksAreStoredWithOrWithoutAPictureAndListed() {
        val main = loginToMain("2101")
        main.classOf(R.id.nd_t_homeworks_id, "الخامس - A_1")
        main.addHomework("اقرأ الدرس الثالث") { sheet ->
            sheet.findViewById<Spinner>(R.id.homework_subject_spinner).setSelection(1)
            idleUntil { true } // the second subject picked: the class is still listed once per subject
            val classes = sheet.findViewById<Spinner>(R.id.homework_classes_spinner).adapter
            assertEquals(listOf("الخامس - A_1", "الخامس - A_1"), (0 until classes.count).map { classes.getItem(it) })
        }
        // A homework without a picture shows the app's placeholder image.
        val placeholder = BitmapFactory.decodeResource(main.resources, R.mipmap.schoolpat_1)
        // The class's homeworks list reuses the announcements list id.
        val first = main.rows(R.id.recyclyrview_adsfragment, 1)[0]
        assertEquals(listOf("اقرأ الدرس الثالث", "علوم"), listOf(first.text(R.id.content_textview_homeworks_list_row), first.text(R.id.subject_textview_homeworks_list_row)))
        assertTrue(first.thumb().sameAs(placeholder))

        // A picture from the gallery: the storage permission is asked for first, then granted.
        // (Robolectric's MediaStore answers any image Uri with a blank 100x100 bitmap.)
        val uri = Uri.parse("content://media/external/images/media/7")
        val picked = MediaStore.Images.Media.getBitmap(main.contentResolver, uri)
        main.addHomework("حل المسائل") { sheet ->
            pick(sheet, 1)
            // The first gallery tap only asks for the storage permission.
            assertEquals(listOf(READ_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
            // Discards whatever the first tap started, so the next read sees only the second tap's
            // intent.
            shadowOf(main).nextStartedActivityForResult
            shadowOf(main.application).grantPermissions(READ_EXTERNAL_STORAGE)
            pick(sheet, 1)
            val gallery = shadowOf(main).nextStartedActivityForResult.intent
            // The gallery opens through a chooser wrapping an ACTION_GET_CONTENT intent, and the
            // picked Uri comes back as its result.
            assertEquals(Intent.ACTION_GET_CONTENT, (gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)).action)
            shadowOf(main).receiveResult(gallery, RESULT_OK, Intent().setData(uri))
        }
        // The second row shows the picked image; the first stored img stays null and the second's
        // bytes decode to the same bitmap.
        assertTrue(main.rows(R.id.recyclyrview_adsfragment, 2)[1].thumb().sameAs(picked))
        val stored = realm.where(Homeworks::class.java).findAll()
        assertEquals(listOf("اقرأ الدرس الثالث", "حل المسائل"), stored.map { it.content })
        assertNull(stored[0].img)
        assertTrue(BitmapFactory.decodeByteArray(stored[1].img, 0, stored[1].img!!.size).sameAs(picked))

        // Opened again from the drawer, the class lists what is stored.
        main.classOf(R.id.nd_t_homeworks_id, "الخامس - A_1")
        val again = main.rows(R.id.recyclyrview_adsfragment, 2)
        assertEquals(listOf("اقرأ الدرس الثالث", "حل المسائل"), again.map { it.text(R.id.content_textview_homeworks_list_row) })
        assertTrue(again[0].thumb().sameAs(placeholder))
    }

    @Test
    fun enteredDegreesAreSentAndUnfilledRowsAreNot() {
        // A third class, 3, which the next row links to teacher 101 with no subject.
        table("classes").add(mutableMapOf("id" to 3, "className" to "السابع", "classDivision" to "A_3", "classType" to "A_1", "school" to 1))
        table("teachersubjects").add(mutableMapOf("id" to 8, "teacher" to 101, "classId" to 3, "subject" to null)) // a class without subjects
        val main = loginToMain("2101")
        main.open(R.id.nd_t_degrees_id)
        val sheet = sheet(main.supportFragmentManager, "add_to_album")
        idleUntil { true }
        // Index 2 picks that third class.
        sheet.findViewById<Spinner>(R.id.TeacherDegreeClassSpinner).setSelection(2)
        idleUntil { true }
        sheet.findViewById<Button>(R.id.teacherSelectSubMonClsDoneBtn).performClick() // no subject, no degrees screen
        idleUntil { true }
        assertTrue("no stale subject sent", sheet.isShowing && main.supportFragmentManager.fragments.none { it is me.fenromex.madrasti.fragments.teacher.DegreesFragment })
        // Class index 1 is class 2 and month index 2 is month 3, as the stored degrees below show.
        sheet.findViewById<Spinner>(R.id.TeacherDegreeClassSpinner).setSelection(1)
        sheet.findViewById<Spinner>(R.id.TeacherDegreeMonthSpinner).setSelection(2)
        idleUntil { true }
        assertTrue(sheet.findViewById<Spinner>(R.id.TeacherDegreeSubjectSpinner).isShown)
        sheet.findViewById<Button>(R.id.teacherSelectSubMonClsDoneBtn).performClick()
        val rows = main.rows(R.id.recyclyrview_adsfragment, 3)
        assertEquals(namesOfClass(2), rows.map { it.text(R.id.list_item_teacher_student_name) })
        // Degrees go into the first and third rows only, the second left blank; focus is taken
        // before typing.
        for ((row, degree) in listOf(0 to "88", 2 to "77")) rows[row].findViewById<EditText>(R.id.degreeField).apply { requestFocus(); setText(degree) }
        main.action(R.id.action_add_degree_modal)
        // Three seed degrees plus two sent make 5; the sleep leaves time for a stray third request
        // before the set is compared.
        idleUntil("degrees on the server") { table("degrees").size >= 5 }
        Thread.sleep(300)
        assertEquals(setOf(listOf(4, 1, 3, 88), listOf(6, 1, 3, 77)), // each goes up in its own request
            table("degrees").drop(3).map { d -> listOf("student", "subject", "month", "degree").map { d[it] } }.toSet())

        // With the server out of reach the teacher is told that the degrees were not sent.
        val reachable = apolloClient
        // Nothing listens on loopback port 1, so the same send fails; finally puts the reachable
        // client back for later tests.
        apolloClient = ApolloClient.builder().serverUrl("http://127.0.0.1:1/").okHttpClient(okhttpClient).build()
        try {
            main.action(R.id.action_add_degree_modal)
            idleUntil("failure told") { ShadowToast.getTextOfLatestToast() == "تعذر ارسال الدرجة, الرجاء المحاولة مرة اخرى." }
        } finally {
            apolloClient = reachable
        }
    }

    @Test
    fun recycledRowsShowTheirOwnTickAndDegree() {
        // Students 7 to 30 join class 1, so the list outgrows the screen and its views get reused.
        for (id in 7..30) table("students").add(mutableMapOf("id" to id, "code" to "${1000 + id}", "name" to "طالب $id", "studentClass" to 1, "schooll" to 1))
        val n = namesOfClass(1).size // more than the screen holds
        val main = loginToMain("2101")
        main.classOf(R.id.nd_t_abscense_id, "الخامس - A_1")
        val students = main.findViewById<RecyclerView>(R.id.recyclyrview_onefragment)
        students.row(0).findViewById<View>(R.id.tv_list_item_country_nm).performClick()
        // Only the first position is ticked, so a reused view must not carry the tick along.
        assertEquals(listOf(true) + List(n - 1) { false }, (0 until n).map { students.row(it).findViewById<CheckBox>(R.id.checkBox).isChecked })

        main.open(R.id.nd_t_degrees_id)
        idleUntil { true }
        // The sheet's default choices open a degrees list of the same n students.
        sheet(main.supportFragmentManager, "add_to_album").findViewById<Button>(R.id.teacherSelectSubMonClsDoneBtn).performClick()
        idleUntil { true }
        val degrees = main.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)
        degrees.row(0).findViewById<EditText>(R.id.degreeField).apply { requestFocus(); setText("88") }
        // Only the first field holds 88 across all positions.
        assertEquals(listOf("88") + List(n - 1) { "" }, (0 until n).map { degrees.row(it).findViewById<EditText>(R.id.degreeField).text.toString() })
    }

    @Test
    fun teacherChatsWithAStudentOfAClass() {
        val main = loginToMain("2101")
        main.classOf(R.id.nd_t_chat_id, "الخامس - A_1")
        // Tapping student 1 in class 1 opens that student's chat.
        main.rows(R.id.recyclyrview_adsfragment, 3).first { it.text(R.id.list_item_teacher_student_name) == "علي حسن" }.performClick()
        val history = main.rows(R.id.recyclyrview_chatfragment, 3)
        // A row is read from its left text when it has one, else from its right, so messages from
        // both sides count in order.
        assertEquals(table("messages").map { it["message"] }, history.map { it.findViewById<TextView>(R.id.txtMsgLft)?.text?.toString() ?: it.text(R.id.txtMsgRight) })
        main.findViewById<EditText>(R.id.inputMsg).setText("أحسنت يا علي")
        main.findViewById<Button>(R.id.btnSendChat).performClick()
        // Three seed messages plus the sent one make 4, stored from 101 to 1.
        idleUntil("message stored") { table("messages").size == 4 }
        assertEquals(listOf(101, 1, "أحسنت يا علي"), listOf("fromUser", "toUser", "message").map { table("messages")[3][it] })
    }

    @Test
    fun updateSendsStoredRowsAndDeletesTheEchoedOnes() {
        val main = loginToMain("2101")
        table("students").removeIf { it["id"] == 3 } // student 3 leaves the school after the teacher's login
        main.classOf(R.id.nd_t_abscense_id, "الخامس - A_1")
        main.tick("يوسف عمر", "علي حسن")
        main.saveAbsence()
        main.classOf(R.id.nd_t_homeworks_id, "الخامس - A_1")
        // Granted up front, so the camera choice starts without asking.
        shadowOf(main.application).grantPermissions(READ_EXTERNAL_STORAGE)
        main.addHomework("ارسم خريطة") { sheet ->
            pick(sheet, 0)
            val camera = shadowOf(main).nextStartedActivityForResult.intent
            // The camera returns its picture in the data extra.
            shadowOf(main).receiveResult(camera, RESULT_OK, Intent().putExtra("data", image(Color.RED)))
        }
        main.open(R.id.nd_t_update_id)
        // Sending deletes the homework and student 1's absence locally; the absence of the removed
        // student 3 stays.
        idleUntil("local rows deleted") { realm.where(Homeworks::class.java).count() == 0L && realm.where(Absences::class.java).count() == 1L }
        assertEquals("3", realm.where(Absences::class.java).findAll()[0].sid!!.sid)
        val hw = table("homeworks").last()
        // The server files the picture as homeworkss/4.png and serves it back under /files/ with
        // the same pixels.
        assertEquals(listOf("1", "101", "1", "ارسم خريطة", "homeworkss/4.png"), listOf("class", "teacher", "subject", "content", "img").map { hw[it].toString() })
        assertTrue(BitmapFactory.decodeStream(URL(SchoolServer.start() + "/files/" + hw["img"]).openStream()).sameAs(image(Color.RED)))
        // After the two seed absences comes one new row, for student 1.
        assertEquals(listOf(1), table("absences").drop(2).map { it["student"] })

        // A second update sends only what is stored now: no earlier absence or picture again.
        main.addHomework("احفظ النشيد")
        main.open(R.id.nd_t_update_id)
        idleUntil("second update") { realm.where(Homeworks::class.java).count() == 0L }
        Thread.sleep(300)
        // A homework without a picture goes up with an empty img.
        assertEquals(listOf("احفظ النشيد", ""), listOf("content", "img").map { table("homeworks").last()[it] })
        assertEquals(listOf(1), table("absences").drop(2).map { it["student"] })

        main.open(R.id.nd_t_logout_id)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main).clearNextStartedActivities() // the camera's, left from before
        // The student then sees both new homeworks after the two seed ones, the first with a
        // homeworkss img path.
        val student = loginToMain("1001")
        student.open(R.id.nd_homeworks_id)
        val homeworks = student.rows(R.id.recyclyrview_homeworksfragment, 4)
        assertEquals(listOf("ارسم خريطة", "احفظ النشيد"), homeworks.drop(2).map { it.text(R.id.content_textview_homeworks_list_row) })
        val mine = student.supportFragmentManager.fragments.filterIsInstance<me.fenromex.madrasti.fragments.HomeworksFragment>().single().homeworksList!![2]
        assertTrue(mine.img().contains("homeworkss"))
        student.open(R.id.nd_abscense_id)
        // And both absences: the seed one, then the teacher's.
        assertEquals(listOf("مرض", "سفر"), student.rows(R.id.recyclyrview_absencefragment, 2).map { it.text(R.id.reason_textview_absence_list_row) })
    }

    @Test
    fun updateAnsweredWithErrorsKeepsTheAbsences() {
        val main = loginToMain("2101")
        main.classOf(R.id.nd_t_abscense_id, "الخامس - A_1")
        main.tick("علي حسن")
        main.saveAbsence()
        // students answers with errors from now on; the absence must stay in Realm.
        serverLoses("students")
        main.open(R.id.nd_t_update_id)
        // Waits for the absence mutation's response in the MainActivity log, then idles so any
        // deletion would have run.
        idleUntil("absences answered") { ShadowLog.getLogsForTag("MainActivity").any { it.msg.startsWith("CreateAbsenceMutMutation response") } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1L, realm.where(Absences::class.java).count())
    }

    @Test
    fun absencesTakenAfterAPartialUpdateAreStored() {
        val main = loginToMain("2101")
        // Student 3 is gone, so the update takes student 1's absence only and keeps student 3's.
        table("students").removeIf { it["id"] == 3 }
        main.classOf(R.id.nd_t_abscense_id, "الخامس - A_1")
        main.tick("علي حسن", "يوسف عمر")
        main.saveAbsence()
        main.open(R.id.nd_t_update_id) // the server takes student 1's absence only
        idleUntil("absences update answered") { realm.where(Absences::class.java).count() == 1L }
        // The second save adds only student 2, after the row kept for student 3.
        main.tick("علي حسن", "يوسف عمر", "سارة خالد")
        main.saveAbsence()
        assertEquals(listOf("3", "2"), realm.where(Absences::class.java).findAll().map { it.sid!!.sid })
    }

    @Test
    fun teacherMenuShowsTheSchoolsAnnouncementsAndAddsAnotherTeacher() {
        val main = loginToMain("2101")
        main.open(R.id.nd_t_ads_id)
        // The teacher list shows every announcement in the table, with no school filter.
        assertEquals(table("announcements").map { it["content"] },
            main.rows(R.id.recyclyrview_adsfragment, 2).map { it.text(R.id.content_textview_ad_list_row) })
        // Adding teacher 102 keeps 101 first; class 1 then has these four stored subjects in this
        // order.
        main.addAccount(R.id.nd_t_addschool_id, "2102")
        assertEquals(listOf(101, 102), realm.where(Teachers::class.java).findAll().map { it.Tid })
        assertEquals(listOf("رياضيات", "علوم", "لغة عربية", "لغة انجليزية"),
            realm.where(Subjects::class.java).equalTo("clsId.clsId", 1).findAll().map { it.name })
    }
}
