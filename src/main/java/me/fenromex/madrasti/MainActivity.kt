/*
 * Runs the app's main screen: a navigation drawer whose menu is trimmed by the stored user type
 * ("StudentType" or "TeacherType"), and whose choices swap in content fragments through add. For
 * students, the stored student rows are loaded into studentAccounts. Each student screen then
 * either opens a SelectAccountModal with a numeric destination code (when there is more than one
 * account) or opens its fragment directly, and setResultFragment later turns a chosen code into a
 * fragment. For teachers, updateTeacher uploads locally stored homeworks and absences, then
 * deletes from Realm each row whose id the server returns. The Realm instance opened in onCreate
 * is shared by all these paths on the UI thread and closed in onDestroy.
 */
package me.fenromex.madrasti

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.crashlytics.android.Crashlytics
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmResults
import io.realm.exceptions.RealmException

import java.io.IOException

import me.fenromex.madrasti.Base.BaseActivity
import me.fenromex.madrasti.DB.Absences
import me.fenromex.madrasti.DB.Homeworks
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.Objects.HomeworkImage
import me.fenromex.madrasti.Objects.TeacherHomework
import me.fenromex.madrasti.fragments.AbsenceFragment
import me.fenromex.madrasti.fragments.AddSchoolFragment
import me.fenromex.madrasti.fragments.AdsFragment
import me.fenromex.madrasti.fragments.DailyLessonsFragment
import me.fenromex.madrasti.fragments.DegreesFragment
import me.fenromex.madrasti.fragments.ExamsFragment
import me.fenromex.madrasti.fragments.HomeworksFragment
import me.fenromex.madrasti.fragments.OneFragment
import me.fenromex.madrasti.fragments.SelectAccountModal
import me.fenromex.madrasti.fragments.UploadService
import me.fenromex.madrasti.fragments.teacher.ClassesListFragment
import me.fenromex.madrasti.fragments.teacher.DegreesFragment as TeacherDegreesFragment
import me.fenromex.madrasti.fragments.teacher.TeacherSelectSubjectMonthDegreeModal
import me.fenromex.madrasti.type.AbsenceKeyValueType

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Single activity that owns the drawer, the push-token registration and the teacher upload; every
 * screen change goes through the inherited add method.
 */
class MainActivity : BaseActivity() {
    override var drawer: DrawerLayout? = null
    override lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var navigationView: NavigationView
    lateinit var toolbar: Toolbar
    lateinit var sheetBehavior: BottomSheetDialogFragment

    /**
     * Filled only for StudentType, by loadStudentAccounts. The show* methods read its size: above
     * 1 they open the account picker, otherwise they use first().
     */
    var studentAccounts = ArrayList<Students>()

    /**
     * Opened in onCreate before any query and closed in onDestroy. Every access here runs on the
     * UI thread, directly or through runOnUiThread, because a Realm instance may only be used on
     * the thread that opened it.
     */
    private lateinit var realm: Realm

    val TEACHER_STUDENTS_TABLE_NAME = "teacherStudents"
    val DEGREES_TABLE_NAME = "degrees"
    val ABSENCE_TABLE_NAME = "absence"
    val SUBJECTS_TABLE_NAME = "subjects"
    val HOMEWORKS_TABLE_NAME = "homeworks"
    val CLASSES_TABLE_NAME = "classes"
    val TEACHERS_TABLE_NAME = "teachers"
    val STUDENTS_TABLE_NAME = "students"

    /**
     * Stays "-1" until onCreate reads "type". Any value other than the two type strings skips both
     * menu-hiding blocks, so every drawer item stays visible.
     */
    var userType: String = "-1"

    /**
     * Replaced on every updateTeacher call with one entry per stored Absences row, and sent as the
     * mutation's list.
     */
    var absences: ArrayList<AbsenceKeyValueType> = ArrayList()
    /**
     * Cleared and refilled in updateTeacher with one HomeworkImage for each homework that has an
     * img, then handed to UploadService together with the homework text.
     */
    var homeworksImgsList: ArrayList<HomeworkImage> = ArrayList()
    var homeworksList: ArrayList<TeacherHomework> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.navigation_drawer)

        Fabric.with(this, Crashlytics())

        // Opened before loadStudentAccounts, which queries it.
        realm = Realm.getDefaultInstance()

        userType = pref!!.getString("type", "-1")

        // Must run before showAdsFragment at the end of onCreate, which reads studentAccounts. Since
        // onCreate is on the UI thread, runOnUiThread executes it immediately.
        if (userType == "StudentType") {
            loadStudentAccounts()
        }

        toolbar = findViewById(R.id.main_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        drawer = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation_view)

        // Header view 0 holds both the name TextView and the shared class/school TextView that the
        // type blocks below fill.
        val hView =  navigationView.getHeaderView(0)
        val studentNameView = hView.findViewById<View>(R.id.nv_studentname) as TextView
        studentNameView.text = pref!!.getString("userName", "NoName")

        // The indicator is switched off further down and only switched back on when the drawer
        // first opens. Until then the toolbar shows the up arrow enabled above, and
        // onOptionsItemSelected maps that home press to opening the drawer.
        drawerToggle = object : ActionBarDrawerToggle(this, drawer, toolbar, 0, 0) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                this.isDrawerIndicatorEnabled = true
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }
        }

        // One editor is shared by both callbacks below. apply() writes asynchronously and does not
        // wait for the server.
        val prefEditor = pref!!.edit()

        // Two separate server registrations run here. One fires whenever the push id differs from
        // the stored "tokken"; the other repeats on every start until the server answers ok once.
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(userId: String?, registrationId: String?) {
                val tokken = pref!!.getString("tokken", "-1")
                val user = pref!!.getString("userId", "-1")

                // The "-1" default is not empty, so this check fails only if "userId" was stored
                // as an empty string.
                if (!user.isNullOrEmpty()) {
                    // The new id is stored before the server answers. For example, with "tokken"
                    // still "-1" and userId "abc", "abc" is saved at once and one mutation is
                    // sent; a later start with the same id sends nothing from this block.
                    if (tokken == null || tokken != userId) {
                        prefEditor.putString("tokken", userId)
                        prefEditor.apply()
                        apolloClient.mutate(CreateTokenMutation.builder().user(user.toInt()).token(userId).build())
                            .enqueue(object : ApolloCall.Callback<CreateTokenMutation.Data>() {
                                override fun onFailure(e: ApolloException) {
                                    Log.d("CreateTokenMutation", "send message error: " +e.toString()+" - "+ e.message)
                                }

                                override fun onResponse(response: Response<CreateTokenMutation.Data>) {
                                    Log.d("CreateTokenMutation", "CreateMessageMutation response${response.data()}")
                                }
                            })
                    }
                }

                // "tokkenSet" only becomes true after a response whose ok() is true. Until then
                // each start sends the mutation again, and on a run where the id also changed,
                // both blocks send it.
                val tokkenSet = pref!!.getBoolean("tokkenSet", false)
                if (!tokkenSet) {
                    if (!user.isNullOrEmpty() && !userId.isNullOrEmpty()) {
                        apolloClient.mutate(CreateTokenMutation.builder().user(user.toInt()).token(userId).build())
                            .enqueue(object : ApolloCall.Callback<CreateTokenMutation.Data>() {
                                override fun onFailure(e: ApolloException) {
                                    Log.d("CreateTokenMutation", "send message error: " +e.toString()+" - "+ e.message)
                                }

                                override fun onResponse(response: Response<CreateTokenMutation.Data>) {
                                    Log.d("CreateTokenMutation", "CreateMessageMutation response${response.data()}")

                                    // Both !! throw if the response carries no data or no
                                    // createToken result.
                                    val token = response.data()!!.createToken()!!
                                    if (token.ok()!!) {
                                        prefEditor.putBoolean("tokkenSet", true)
                                        prefEditor.apply()
                                    }
                                }
                            })
                    }
                }

                // Built only for the log line below.
                var text = "OneSignal UserID:\n$userId\n\n"
                text += if (registrationId != null)
                    "Google Registration Id:\n$registrationId"
                else
                    "Google Registration Id:\nCould not subscribe for push"

                Log.d("MainActivity", "playerID: $text")
            }
        })

        this.drawerToggle.isDrawerIndicatorEnabled = false
        this.drawer?.addDrawerListener(this.drawerToggle)

        // Students lose every teacher item (the nd_t_* ids) and payments. The class name falls
        // back to the default text when "className" is absent.
        if (userType  == "StudentType") {
            val classNameView = hView.findViewById<View>(R.id.nv_classname) as TextView
            classNameView.text = pref!!.getString("className", "بدون صف")

            val menu = this.findViewById<NavigationView>(R.id.navigation_view).menu
            menu.findItem(R.id.nd_t_chat_id).isVisible = false
            menu.findItem(R.id.nd_t_abscense_id).isVisible = false
            menu.findItem(R.id.nd_t_addschool_id).isVisible = false
            menu.findItem(R.id.nd_t_ads_id).isVisible = false
            menu.findItem(R.id.nd_t_degrees_id).isVisible = false
            menu.findItem(R.id.nd_t_homeworks_id).isVisible = false
            menu.findItem(R.id.nd_t_update_id).isVisible = false
            menu.findItem(R.id.nd_t_logout_id).isVisible = false
            menu.findItem(R.id.nd_payments_id).isVisible = false
        }

        // Teachers lose the student items, including payments and exams. The same header TextView
        // shows the school name instead of the class.
        if (userType == "TeacherType") {
            val schoolNameView = hView.findViewById<View>(R.id.nv_classname) as TextView
            schoolNameView.text = pref!!.getString("schoolName", "بدون مدرسة")

            val menu = this.findViewById<NavigationView>(R.id.navigation_view).menu
            menu.findItem(R.id.nd_chat_id).isVisible = false
            menu.findItem(R.id.nd_abscense_id).isVisible = false
            menu.findItem(R.id.nd_addstudents_id).isVisible = false
            menu.findItem(R.id.nd_ads_id).isVisible = false
            menu.findItem(R.id.nd_degrees_id).isVisible = false
            menu.findItem(R.id.nd_homeworks_id).isVisible = false
            menu.findItem(R.id.nd_logout_id).isVisible = false
            menu.findItem(R.id.nd_daily_id).isVisible = false
            menu.findItem(R.id.nd_payments_id).isVisible = false
            menu.findItem(R.id.nd_exams_id).isVisible = false
        }

        // Called after the listener is attached so the toggle icon matches the drawer's current
        // open state.
        drawerToggle.syncState()

        // Setup navigation view
        this.navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Set item in checked state
                menuItem.isChecked = true

                // Handle drawer close
                drawer?.closeDrawers()

                // The drawer is already closing when the screen is swapped. Chat and payments both
                // route to showChatTeachersFragment, and both logout ids call logout.
                when (menuItem.itemId) {
                    R.id.nd_addstudents_id -> showAddSchoolFragment()

                    R.id.nd_ads_id -> showAdsFragment()

                    R.id.nd_chat_id -> showChatTeachersFragment()

                    R.id.nd_abscense_id -> showAbsenceFragment()

                    R.id.nd_daily_id -> showDailyLessonsFragment()

                    R.id.nd_homeworks_id -> showHomeworksFragment()

                    R.id.nd_degrees_id -> showDegreesFragment()

                    R.id.nd_exams_id -> showExamFragment()

                    R.id.nd_payments_id -> showChatTeachersFragment()

                    R.id.nd_logout_id -> logout()

                    R.id.nd_t_update_id -> updateTeacher()

                    R.id.nd_t_ads_id -> showAdsFragment()

                    R.id.nd_t_chat_id -> showTeacherChatClassesFragment()

                    R.id.nd_t_abscense_id -> showTeacherAbsenceClassesFragment()

                    R.id.nd_t_homeworks_id -> showTeacherHomeworkClassesFragment()

                    R.id.nd_t_degrees_id -> showTeacherSelectMonthSubjectDegreesFragment()

                    R.id.nd_t_addschool_id -> showAddSchoolFragment()

                    R.id.nd_t_logout_id -> logout()
                }

                return true
            }
        })

        // Sets the first screen. For a student with more than one stored account, this opens the
        // picker instead of a fragment.
        showAdsFragment()
    }

    /**
     * Only the toolbar home button is handled here: it opens the drawer from the start edge, and
     * all other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("MainActivity", "item.itemId ${item.itemId}")

        when (item.itemId) {
            android.R.id.home -> {
                this.drawer?.openDrawer(GravityCompat.START)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Deletes the uploaded homeworks whose ids the server sent back
    private class HomeworkDeletionRunnable internal constructor(
        private val activity: MainActivity,
        private val responseData: String?,
        private val homeworks: RealmResults<Homeworks>
    ) : Runnable {
        /**
         * Expects a body shaped like {"data":{"createHomework":{"ad":[ids]}}}. Each id is
         * converted to Long and deleted in its own transaction. Ids with no matching row are
         * skipped because findFirst returns null. A body that does not parse, or lacks one of
         * those keys, ends in the JSONException catch, and nothing is deleted.
         */
        override fun run() {
            try {
                Log.d("MainActivity", "SUCCESS: $responseData")
                // A null body becomes the text "null", which JSONObject rejects with a
                // JSONException, so nothing is deleted.
                val str_response = responseData.toString()

                val json_contact = JSONObject(str_response)
                    .getJSONObject("data")
                    .getJSONObject("createHomework")

                val jsonarray_info = json_contact.getJSONArray("ad")
                if (jsonarray_info.length() != 0) {
                    // Used only for logging; the loop reads the array itself.
                    val json_objectdetail = jsonarray_info.toString().split(",")
                    Log.d("MainActivity", "json_objectdetail: $json_objectdetail")
                    for (i in 0 until jsonarray_info.length()) {
                        val json_objectdetail_i = jsonarray_info.getString(i)
                        // Safe to use the activity's realm here only because this runnable is
                        // posted with runOnUiThread.
                        this.activity.realm.executeTransaction {
                            homeworks.where().equalTo("id", json_objectdetail_i.toLong()).findFirst()?.deleteFromRealm()
                        }
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Sends homeworks over a multipart upload and absences over GraphQL. The two requests are
     * independent, so either can succeed while the other fails.
     */
    private fun updateTeacher() {
        // Homeworks
        runOnUiThread {
            // Live results that the upload callback and HomeworkDeletionRunnable keep using later
            // to find rows to delete.
            val homeworks: RealmResults<Homeworks> = realm.where(Homeworks::class.java).findAll()

            homeworksImgsList.clear()
            homeworks.forEach { item ->
                if (item.img !== null) {
                    Log.d("MainActivity", "jsonHomeworks: have image" + item)
                    // The image is keyed by the same id that convertHomeworksToJSON writes as
                    // "homeworkid", so the server can pair each image with its homework.
                    val homeworkImage = HomeworkImage(item.id.toInt(), item.img!!)
                    homeworksImgsList.add(homeworkImage)
                }
            }

            val jsonHomeworks: JSONArray = this.convertHomeworksToJSON(homeworks)

            Log.d("MainActivity", "jsonHomeworks: " + homeworks.asJSON().toString())

            // Strips the quotes around object keys (those right after { or ,) but leaves values
            // quoted, e.g. [{"homeworkid":"5","content":"x"}] becomes [{homeworkid:"5",content:"x"}].
            val homeworksLiteral = jsonHomeworks.toString().replace("([{,])\"([^\"]+)\":".toRegex(), "$1$2:")

            Log.d("MainActivity", "iii jsonHomeworks: $homeworksLiteral")

            // A new client for each call.
            val client = OkHttpClient()
            val service =
                UploadService(client)

            service.uploadImage(
                this.homeworksImgsList,
                homeworksLiteral,
                object : Callback {
                    // Runs on an OkHttp background thread, so the body is read here, off the UI
                    // thread. The Realm work is then posted to the UI thread that owns realm. Any
                    // HTTP status reaches this method, not only success.
                    override fun onResponse(call: Call?, response: okhttp3.Response) {
                        val responseData = response.body()?.string()
                        runOnUiThread(HomeworkDeletionRunnable(this@MainActivity, responseData, homeworks))
                    }

                    // Only logged. The homework rows stay in Realm, so the next update sends them
                    // again.
                    override fun onFailure(call: Call?, e: IOException?) {
                        Log.d("MainActivity", "Failure: " + e!!.message)
                    }
                }
            )
        }


        // Absences
        val resultAbsence = realm.where(Absences::class.java).findAll()

        // A new list each time, so absences sent by an earlier update are not sent again.
        this.absences = resultAbsence.mapTo(ArrayList()) { absence ->
            Log.d("MainActivity", "Failure: "+ absence.id)

            // The !! on clsId, sid and Tid throw if an absence row is missing one of those
            // relations, which stops the whole update.
            AbsenceKeyValueType.builder()
                .absenceid(absence.id.toString())
                .classid(absence.clsId!!.clsId)
                .date(absence.date)
                .lesson(absence.lesson.toInt())
                .reason(absence.reason)
                .student(absence.sid!!.sid.toInt())
                .teacher(absence.Tid!!.Tid)
                .build()
        }


        // Sends every stored absence in one call. Rows leave Realm only when their ids come back
        // in the response.
        apolloClient.mutate(CreateAbsenceMutMutation.builder()
            .list(this.absences)
            .build())
            .enqueue(object : ApolloCall.Callback<CreateAbsenceMutMutation.Data>() {
                override fun onFailure(e: ApolloException) {
                    Log.d("MainActivity", e.toString() + " - " + e.message)
                }

                override fun onResponse(response: com.apollographql.apollo.api.Response<CreateAbsenceMutMutation.Data>) {
                    Log.d("MainActivity", "CreateAbsenceMutMutation response${response.data()}")

                    // Deletion is posted to the UI thread because the callback may arrive on
                    // another thread. A null data object leaves all rows in place.
                    runOnUiThread {
                        val data = response.data()

                        data?.createAbsence()?.ad()?.forEach { absenceId ->
                            Log.d("MainActivity", "CreateAbsenceMutMutation response$absenceId")
                            realm.executeTransaction {
                                resultAbsence.where().equalTo("id", absenceId.toLong()).findFirst()?.deleteFromRealm()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Builds one JSON object per homework with the keys homeworkid, subject, teacher, date,
     * content and classs, one key per pass of the six-step loop. For example, id 5 gives
     * {"homeworkid":"5","subject":…,"teacher":…,"date":…,"content":…,"classs":…}. A JSONException
     * on one key only drops that key. A null date or content leaves its key out, since
     * JSONObject.put with a null value removes the key. A missing sbjId, Tid or clsId throws a
     * NullPointerException, which the catch does not handle.
     */
    fun convertHomeworksToJSON(homeworks: RealmResults<Homeworks>): JSONArray {
        val result = JSONArray()
        val columnCount = 6
        homeworks.forEach { homework ->
            val row = JSONObject()

            for (i in 0 until columnCount) {

                try {

                    if (i == 0) {
                        row.put(
                            "homeworkid",
                            homework.id.toString()
                        )
                    }

                    if (i == 1) {
                        row.put("subject", homework.sbjId!!.subId)
                    }

                    if (i == 2) {
                        row.put("teacher", homework.Tid!!.Tid)
                    }

                    if (i == 3) {
                        row.put(
                            "date",
                            homework.date
                        )
                    }

                    if (i == 4) {
                        row.put(
                            "content",
                            homework.content
                        )
                    }

                    if (i == 5) {
                        row.put("classs", homework.clsId!!.clsId)
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            result.put(row)
        }
        return result
    }

    /**
     * Because logout is called on the UI thread, the Realm wipe runs first. Then all preferences,
     * including "type" and the token flags, are cleared, and LoginActivity replaces this activity.
     */
    fun logout() {
        runOnUiThread {
            realm.beginTransaction()

            try {
                realm.deleteAll()
                realm.commitTransaction()
            } catch (e: RealmException) {
                Log.d("MainActivity", e.message)
            }
        }

        pref!!.edit().clear().apply()

        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * dest uses the same codes passed to SelectAccountModal.newInstance in the show* methods
     * below. These are 1 ads, 2 homeworks, 3 absence, 4 daily lessons, 5 degrees, 6 exams and 7
     * chat. studentId is the chosen student's id.
     */
    fun setResultFragment(dest: Int, studentId: Int) {
        // Codes 1, 2, 4, 6 and 7 read the student's schoolID or clsId, while 3 and 5 read sid. Any
        // other code adds nothing.
        runOnUiThread {
            // first() throws if no stored student has id studentId.
            val user = realm.where(Students::class.java).equalTo("id", studentId).findAll().first()

            if (dest == 1) {
                this.add(AdsFragment.newInstance(user!!.schoolID.toInt()))
            }
            if (dest == 2) {
                this.add(HomeworksFragment.newInstance(user!!.clsId!!.toInt()))

            }
            if (dest == 3) {
                this.add(AbsenceFragment.newInstance(user!!.sid!!.toInt()))

            }
            if (dest == 4) {
                this.add(DailyLessonsFragment.newInstance(user!!.clsId!!.toInt()))

            }
            if (dest == 5) {
                this.add(DegreesFragment.newInstance(user!!.sid!!.toInt()))

            }
            if (dest == 6) {
                this.add(ExamsFragment.newInstance(user!!.clsId!!.toInt()))

            }
            if (dest == 7) {
                this.add(OneFragment.newInstance(user!!.clsId!!.toInt()))

            }
        }
    }


    /**
     * If the drawer is open, back only closes it. drawer is set in onCreate, so the !! holds after
     * startup.
     */
    override fun onBackPressed() {
        drawer!!.apply {
            if (isDrawerOpen(GravityCompat.START)) {
                closeDrawer(GravityCompat.START)
                return
            }

        }

        super.onBackPressed()
    }

    fun setupDrawerAndToggle() {}

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy; any Realm objects still held, such as studentAccounts
        // entries, cannot be read after this.
        realm.close()
    }

    /**
     * Fills studentAccounts from the stored students and appends on each call. With a single
     * student, first() needs at least one row to exist.
     */
    fun loadStudentAccounts() {
        // The entries are managed Realm objects, so they are valid only on the UI thread while
        // realm stays open. When more than one row exists, mapTo copies every row in query order.
        runOnUiThread {
            val checkStudent = realm.where(Students::class.java).findAll()

            if (checkStudent.size > 1 ) {
                checkStudent.mapTo(studentAccounts) { it }
            } else {
                studentAccounts.add(checkStudent.first()!!)
            }

            Log.d("LoginActivity", checkStudent.asJSON())
        }
    }

    /**
     * For a single student, the school id comes from that student's schoolID. For every other type
     * it comes from the "schoolid" preference, so a missing value passes -1 to AdsFragment.
     */
    fun showAdsFragment() {
        if (userType == "StudentType") {
            if(studentAccounts.size> 1) {
                val sheetBehavior = SelectAccountModal.newInstance(1)
                sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
            } else {
                this.add(AdsFragment.newInstance(Integer.parseInt(studentAccounts.first().schoolID)))
            }
        } else {
            this.add(AdsFragment
                .newInstance(pref!!.getString("schoolid", "-1").toInt()))
        }
    }

    /**
     * Only filled for StudentType, so studentAccounts must hold at least one student. With exactly
     * one, first() picks it directly.
     */
    fun showChatTeachersFragment() {
        if(studentAccounts.size> 1) {
            val sheetBehavior = SelectAccountModal.newInstance(7)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(OneFragment.newInstance(Integer.parseInt(studentAccounts.first().clsId)))
        }
    }

    /**
     * Code 3 matches the absence branch of setResultFragment, and both paths use the student's
     * sid.
     */
    fun showAbsenceFragment() {
        if(studentAccounts.size> 1) {
            val sheetBehavior = SelectAccountModal.newInstance(3)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(AbsenceFragment.newInstance(Integer.parseInt(studentAccounts.first().sid)))
        }
    }

    /**
     * Code 2 matches the homework branch of setResultFragment, and both paths use clsId.
     */
    fun showHomeworksFragment() {
        if(studentAccounts.size > 1) {
            val sheetBehavior = SelectAccountModal.newInstance(2)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(HomeworksFragment.newInstance(Integer.parseInt(studentAccounts.first().clsId)))
        }
    }

    /**
     * Code 5 matches the degrees branch of setResultFragment, and both paths use sid.
     */
    fun showDegreesFragment() {
        if(studentAccounts.size> 1) {
            val sheetBehavior = SelectAccountModal.newInstance(5)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(DegreesFragment.newInstance(Integer.parseInt(studentAccounts.first().sid)))
        }
    }

    /**
     * Code 4 matches the daily-lessons branch of setResultFragment, and both paths use clsId.
     */
    fun showDailyLessonsFragment() {
        if(studentAccounts.size> 1) {
            val sheetBehavior = SelectAccountModal.newInstance(4)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(DailyLessonsFragment.newInstance(Integer.parseInt(studentAccounts.first().clsId)))
        }
    }

    /**
     * Code 6 matches the exams branch of setResultFragment, and both paths use clsId.
     */
    fun showExamFragment() {
        if(studentAccounts.size> 1) {
            val sheetBehavior = SelectAccountModal.newInstance(6)
            sheetBehavior.show(supportFragmentManager, "selectaccount_modal")
        } else {
            this.add(ExamsFragment.newInstance(Integer.parseInt(studentAccounts.first().clsId)))
        }
    }

    /**
     * Opens the teacher's month and subject picker as a bottom sheet, for every teacher and with
     * no account check.
     */
    fun showTeacherSelectMonthSubjectDegreesFragment() {
        val sheetBehavior = TeacherSelectSubjectMonthDegreeModal.newInstance()
        sheetBehavior.show(supportFragmentManager, "add_to_album")
    }

    /**
     * The parameter order differs from newInstance: this method takes month, cls, sub, but passes
     * cls, month, sub.
     */
    fun showTeacherDegreesFragment(month: String, cls: String, sub: String) {
        this.add(TeacherDegreesFragment.newInstance(cls,month,sub))
    }

    /**
     * The integers 1, 2 and 3 passed in these three methods tell apart the absence, homework and
     * chat class lists, and each list gets its own title string.
     */
    fun showTeacherAbsenceClassesFragment() {
        this.add(ClassesListFragment.newInstance("الغيابات - الصفوف",1))
    }

    fun showTeacherHomeworkClassesFragment() {
        this.add(ClassesListFragment.newInstance("الواجب البيتي - الصفوف",2))
    }

    fun showTeacherChatClassesFragment() {
        this.add(ClassesListFragment.newInstance("المحادثة - الصفوف",3))
    }

    fun showAddSchoolFragment() {
        this.add(AddSchoolFragment.newInstance())
    }
}
