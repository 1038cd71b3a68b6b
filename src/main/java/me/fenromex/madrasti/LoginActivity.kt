/*
 * Signs a user in with an ID code typed into a field. The code is sent as a GraphQL login query
 * through apolloClient, and the typename of the returned login result picks a student, principal
 * or teacher branch. Each branch writes the session (loggedIn flag, role, school and user fields)
 * to the "MyPref" preferences. The student and teacher branches also copy the user into Realm and
 * open MainActivity. One Realm instance, opened in onCreate and closed in onDestroy, is shared by
 * the helpers, which run their Realm work inside runOnUiThread blocks. A WebView loads a page, and
 * after each load the page's HTML is passed to a JavaScript bridge that logs it.
 */
package me.fenromex.madrasti

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import io.realm.Realm
import io.realm.exceptions.RealmException
import me.fenromex.madrasti.DB.Classes
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.DB.Teachers

class LoginActivity : AppCompatActivity() {

    /**
     * Nullable, but assigned in onCreate before any read; onResume reads it with !!, which works
     * because onCreate always runs before onResume.
     */
    var pref : SharedPreferences? = null
    /**
     * Realm instances are confined to the thread that opened them, so every use of this
     * main-thread instance in the helpers is wrapped in runOnUiThread.
     */
    lateinit var realm : Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        realm = Realm.getDefaultInstance()



        // The same private preferences file and keys are written by the login branches and read
        // back here and in onResume.
        pref = this.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        // A stored session skips the form and goes straight to MainActivity. finish() does not
        // return early, so the WebView and button set-up below still run.
        val loggedIn = pref!!.getBoolean("loggedIn", false)

        if(loggedIn) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Bridge exposed to the page as HTMLOUT; logs the HTML handed over by the page
        class MyJavaScriptInterface {
            @JavascriptInterface
            fun processHTML(html: String) {
                Log.d("jdoe",html)
            }
        }

        val browser = findViewById<WebView>(R.id.webView1)
        browser.settings.javaScriptEnabled = true
        // The name "HTMLOUT" must match the object called by the javascript: URL in
        // onPageFinished.
        browser.addJavascriptInterface(MyJavaScriptInterface(), "HTMLOUT")

        browser.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs script inside the loaded page that passes the whole document's outerHTML to
                // processHTML on the bridge.
                browser.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);")

            }
        }
        browser.loadUrl("https://www.school-portal.example/good")

        findViewById<Button>(R.id.login_btn_login_activity).setOnClickListener(object:View.OnClickListener{
            override fun onClick(it:View?) {
                // An Editable, so length checks for an empty field; text made only of spaces still
                // counts as non-empty and is sent.
                val userlogid = findViewById<EditText>(R.id.userid_edittext_login_activity).text

                if(userlogid.length == 0){
                    Toast.makeText(applicationContext, "الرجاء ادخال الرمز الخاص بك", Toast.LENGTH_LONG).show()
                }
                else {



                    // The query runs asynchronously. Work in the callback that touches Toasts or
                    // Realm is posted through runOnUiThread rather than done directly.
                    apolloClient.query(LoginQuery.builder().id(userlogid.toString()).build()).enqueue(object : ApolloCall.Callback<LoginQuery.Data>() {
                        override fun onFailure(e: ApolloException) {

                            // A network or parse failure is only logged; the user gets no message.
                            Log.d("AdsFragment", e.toString() + " - " + e.message)
                        }

                        override fun onResponse(response: Response<LoginQuery.Data>) {
                            Log.d("AdsFragment", "teachersList second in onCreatView - " + response.data())

                            // Null data or a null login makes this null, so no branch matches and
                            // the check after the when reports a wrong code. An unrecognised
                            // typename also matches nothing, but login is not null, so no message
                            // appears.
                            when (response.data()?.login()?.__typename()) {
                                "StudentType" -> {

                                    // The cast relies on the typename just matched.
                                    val student: LoginQuery.AsStudentType = response.data()!!.login() as LoginQuery.AsStudentType
                                    val prefEditor: SharedPreferences.Editor = pref!!.edit()

                                    // apply() updates the in-memory preferences at once and writes
                                    // to disk in the background, so onResume sees loggedIn as true
                                    // right away.
                                    prefEditor.putBoolean("loggedIn", true)
                                    prefEditor.putString("classID", student.studentClass().id())
                                    prefEditor.putString("type", "StudentType")
                                    prefEditor.putString("schoolid", student.schooll().id())
                                    prefEditor.putString("schoolName", student.schooll().name())
                                    prefEditor.putString("userName", student.name())
                                    prefEditor.putString("userId", student.id())
                                    prefEditor.putString("className", student.studentClass().className())
                                    prefEditor.apply()

                                    // The token is stored as an empty string, and the class name
                                    // is forced non-null with !!.
                                    addStudent(realm, student.id(), student.name(), student.schooll().id(), student.schooll().name(), "", student.studentClass().id(), student.studentClass().className()!!)

                                    Log.d("AdsFragment", "StudentType onCreatView - " + response.data()?.login()?.__typename())

                                    // This activity is not finished here, so it stays under
                                    // MainActivity and its onResume runs again when the user comes
                                    // back.
                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    startActivity(intent)
                                }
                                "PrincipleType" -> {
                                    // The principal branch only stores preferences: it writes
                                    // nothing to Realm and starts no activity.
                                    val principal: LoginQuery.AsPrincipleType = response.data()!!.login() as LoginQuery.AsPrincipleType
                                    val prefEditor: SharedPreferences.Editor = pref!!.edit()
                                    prefEditor.putBoolean("loggedIn", true)
                                    prefEditor.putString("type", "PrincipleType")
                                    // A string template is used, so a null school is stored as the
                                    // text "null" instead of throwing.
                                    prefEditor.putString("schoolid", "${principal.school()?.id()}")
                                    prefEditor.putString("userName", principal.name())
                                    prefEditor.apply()

                                    Log.d("AdsFragment", "PrincipleType onCreatView - " + principal.name())

                                }

                                "TeacherType" -> {
                                    val teacher: LoginQuery.AsTeacherType = response.data()!!.login() as LoginQuery.AsTeacherType
                                    val prefEditor: SharedPreferences.Editor = pref!!.edit()
                                    prefEditor.putBoolean("loggedIn", true)
                                    prefEditor.putString("type", "TeacherType")
                                    // A teacher without a school throws here, before any
                                    // preference is applied.
                                    prefEditor.putString("schoolid", teacher.school()!!.id())
                                    prefEditor.putString("schoolName", teacher.school()!!.name())
                                    prefEditor.putString("userName", teacher.name())
                                    prefEditor.putString("userId", teacher.id())
                                    prefEditor.apply()

                                    Log.d("AdsFragment", "TeacherType onCreatView - " + response.data()?.login()?.__typename())

                                    // addTeacher only posts its Realm work, so MainActivity is
                                    // started before those writes may have run.
                                    addTeacher(teacher)

                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    startActivity(intent)


                                }
                            }



                            // Runs after the when for every response. It shows the wrong-code
                            // message only when no login object came back.
                            if (response.data()?.login() == null) {
                                runOnUiThread(object : Runnable {
                                    override fun run() {

                                        Toast.makeText(this@LoginActivity, "الرمز الذي ادخلته خاطئ, الرجاء التأكد من صحة الرمز.", Toast.LENGTH_LONG).show()

                                    }
                                })
                            }
                        }
                    })
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        Log.d("LoginActivity","called after backarrow")

        // Going back from MainActivity lands here. With a stored session, MainActivity is simply
        // started again.
        val loggedIn = pref!!.getBoolean("loggedIn", false)

        if(loggedIn) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Inserts one Students row unless a row with the same sid already exists. The primary key is
     * the current row count plus one: with 3 students stored, the new row gets key 4.
     */
    fun addStudent(realm: Realm, sid: String, name: String,  schoolID: String, schoolName: String, token: String, classid: String, classname: String){


        runOnUiThread(object : Runnable {
            override fun run() {

                // Duplicates are detected by sid only; the other fields of an existing row are not
                // updated.
                val checkStudent = realm.where(Students::class.java).equalTo("sid",sid).findAll()

                if(checkStudent.size <= 0) {
                    try {
                        // executeTransaction commits when execute returns and cancels if it
                        // throws. A RealmException that reaches here is logged and the student is
                        // skipped.
                        realm.executeTransaction(object : Realm.Transaction {
                            override fun execute(it: Realm) {
                                val nextid = realm.where(Students::class.java).count() + 1
                                val t = realm.createObject(Students::class.java, nextid)

                                t.sid = sid
                                t.name = name
                                t.schoolName = schoolName
                                t.schoolID = schoolID
                                t.clsId = classid
                                t.clsName = classname
                                t.token = token
                            }
                        })
                    } catch (e: RealmException) {
                        Log.d("LoginActivity", "${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Posts two UI-thread blocks in order. The first inserts the teacher row. The second walks
     * teachersubjectsSet to insert classes, subjects and students. runOnUiThread keeps this order
     * whether it runs inline or posts, and the second block depends on it because it looks up the
     * teacher with first().
     */
    fun addTeacher(item: LoginQuery.AsTeacherType){
        runOnUiThread(object : Runnable {
            override fun run() {
                val query = realm.where(Teachers::class.java)
                // Tid is stored as an Int, so the GraphQL id string is parsed. A non-numeric id
                // throws NumberFormatException.
                val checkTeacher = query.equalTo("Tid", item.id().toInt()).findAll()

                if(checkTeacher.size <= 0) {
                    // The transaction is started and committed by hand; only a RealmException
                    // rolls it back with cancelTransaction.
                    realm.beginTransaction()
                    try {
                        // Same count-plus-one key scheme as addStudent.
                        val nextid = realm.where(Teachers::class.java).count() + 1
                        val t = realm.createObject(Teachers::class.java, nextid)

                        t.Tid = item.id().toInt()
                        t.name = item.name()
                        t.schoolName = item.school()!!.name()
                        t.schoolID = item.school()!!.id()


                        realm.commitTransaction()
                    } catch (e: RealmException) {
                        Log.d("LoginActivity", "${e.message}")
                        realm.cancelTransaction()
                    }
                }
            }
        })


            // Read on the calling thread, outside the posted blocks; a null set throws here. An
            // empty set skips all class, subject and student storage.
            val teacherSubjects = item.teachersubjectsSet()!!
            if(teacherSubjects.size > 0) {

                runOnUiThread(object : Runnable {
                    override fun run() {
                        val query = realm.where(Teachers::class.java)

                        // first() throws if no teacher matches, so this depends on the first block
                        // having found or inserted the row.
                        val teacher = query.equalTo("Tid", item.id().toInt()).findAll().first()

                        for (i in 0 until teacherSubjects.size) {
                            val query1 = realm.where(Classes::class.java)

                            // Classes are deduplicated by clsId across the whole table, not per
                            // teacher.
                            val existingClasses = query1.equalTo("clsId", teacherSubjects[i].classId()!!.id().toInt()).findAll()

                            if(existingClasses.size <= 0) {

                                realm.beginTransaction()
                                try {
                                    val nextid = realm.where(Classes::class.java).count() + 1
                                    val t = realm.createObject(Classes::class.java, nextid)

                                    t.clsId = teacherSubjects[i].classId()!!.id().toInt()
                                    // Combines class name and division, for example className
                                    // "Grade 5" with division "B" gives "Grade 5 - B". A null
                                    // division appears as "null".
                                    t.clsName = teacherSubjects[i].classId()!!.className()!! + " - " + teacherSubjects[i].classId()!!.classDivision()
                                    t.schoolName = item.school()!!.name()
                                    t.schoolID = item.school()!!.id()

                                    // Only a newly created class is added to the teacher's clss
                                    // list; a class that was already stored is not linked again.
                                    teacher!!.clss.add(t)
                                    realm.commitTransaction()
                                } catch (e: RealmException) {
                                    Log.d("LoginActivity", "${e.message}")
                                    realm.cancelTransaction()
                                }
                            }

                            val query2 = realm.where(Classes::class.java)
                            // Re-read so that both cases, an existing class or the one just
                            // created, yield a managed object to link to.
                            val storedClass = query2.equalTo("clsId", teacherSubjects[i].classId()!!.id().toInt()).findAll().first()

                            // A null subject skips subject storage, but the class's students are
                            // still processed below.
                            if(teacherSubjects[i].subject() != null) {

                                val query3 = realm.where(Subjects::class.java)

                                // Subjects are matched on the pair of linked class clsId and
                                // subId. The same subject taught in two classes therefore gives
                                // two rows.
                                val existingSubjects = query3.equalTo("clsId.clsId",teacherSubjects[i].classId()!!.id().toInt()).and().equalTo("subId", teacherSubjects[i].subject()!!.id().toInt()).findAll()
                                if (existingSubjects.size <= 0) {
                                    realm.beginTransaction()
                                    try {
                                        val nextid = realm.where(Subjects::class.java).count() + 1
                                        val t = realm.createObject(Subjects::class.java, nextid)

                                        t.subId = teacherSubjects[i].subject()!!.id().toInt()
                                        t.name = teacherSubjects[i].subject()!!.name()
                                        // Links the subject to the stored Classes object rather
                                        // than copying class fields.
                                        t.clsId = storedClass

                                        realm.commitTransaction()
                                    } catch (e: RealmException) {
                                        Log.d("LoginActivity", "${e.message}")
                                        realm.cancelTransaction()
                                    }
                                }
                            }
                            // Each edge node is one student of the class; a null studentsSet or
                            // node throws through !!.
                            val studentEdges = teacherSubjects[i].classId()!!.studentsSet()!!.edges()

                            if (studentEdges.size > 0) {

                                for (j in 0 until studentEdges.size) {

                                    val query5 = realm.where(TeacherStudents::class.java)

                                    // Duplicates are checked by sid only. A student already stored
                                    // under another class keeps its first class link.
                                    val checkstudents = query5.equalTo("sid", studentEdges[j].node()!!.id()).findAll()
                                    if (checkstudents.size <= 0) {
                                        realm.beginTransaction()
                                        try {
                                            val nextid = realm.where(TeacherStudents::class.java).count() + 1
                                            val t = realm.createObject(TeacherStudents::class.java, nextid)

                                            t.sid = studentEdges[j].node()!!.id()
                                            t.name = studentEdges[j].node()!!.name()
                                            // Links the student to the class found at the start of
                                            // this iteration.
                                            t.clsId = storedClass

                                            realm.commitTransaction()
                                        } catch (e: RealmException) {
                                            Log.d("LoginActivity", "${e.message}")
                                            realm.cancelTransaction()
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the instance opened in onCreate. After this, Realm blocks that are still posted
        // cannot use it.
        realm.close()
    }
}
