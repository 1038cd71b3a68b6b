/*
 * Adds an account on a screen built from the login layout. The user types an id, and the button
 * sends a GraphQL login query through apolloClient. The response's __typename picks a branch that
 * saves the user's details in the "MyPref" SharedPreferences. For students and teachers, the
 * branch also writes records into the default Realm. Realm writes and toasts are posted with
 * runOnUiThread, the thread on which onCreateView opened the Realm instance. A teacher login
 * stores the teacher first, then each linked class, subject and student.
 */
package me.fenromex.madrasti.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import io.realm.Realm
import io.realm.exceptions.RealmException


import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.DB.Classes
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.DB.Teachers
import me.fenromex.madrasti.LoginQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AddSchoolFragment : BaseFragment() {

    override var backArrow: Boolean = false
    /**
     * Assigned only in onCreateView, so addStudent and addTeacher must not run before the view is
     * created, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var realm: Realm
    /**
     * Set in onCreateView; the response branches dereference it with !!, so they rely on that
     * having happened.
     */
    var pref: SharedPreferences? = null

    override var title: String = "أضف مدرسة"

    /**
     * Any implementer that does not override onBackPressed returns true from it.
     */
    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Reuses the login screen's layout; only the button text is changed below, and the id
        // field and button keep their login ids.
        val view = inflater.inflate(R.layout.activity_login, container, false)

        view.findViewById<Button>(R.id.login_btn_login_activity).setText("اضافة")
        // Captured once for the toasts in the click and network callbacks; the cast relies on the
        // fragment being attached while the view is created.
        val context = activity as Context
        realm = Realm.getDefaultInstance()

        pref = activity!!.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val main = MainActivity()

        view.findViewById<Button>(R.id.login_btn_login_activity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the field through the fragment's root view on each click, so the current
                // text is used rather than the text at creation time.
                val userlogid = this@AddSchoolFragment.view!!.findViewById<EditText>(R.id.userid_edittext_login_activity).text
                if (userlogid.length == 0){
                    Toast.makeText(context, "الرجاء ادخال الرمز الخاص بك", Toast.LENGTH_LONG).show()
                }else{
                    // The query runs asynchronously; the typed id is sent as a string, and numeric
                    // parsing happens only later in addTeacher.
                    apolloClient.query(LoginQuery.builder().id(userlogid.toString()).build()).enqueue(object : ApolloCall.Callback<LoginQuery.Data>() {
                        // A failed request is only logged, so the user gets no message on screen.
                        override fun onFailure(e: ApolloException) {
                            Log.d("AdsFragment", e.toString()+" - "+e.message)
                        }

                        override fun onResponse(response: Response<LoginQuery.Data>) {
                            Log.d("AdsFragment", "teachersList second in onCreatView - "+response.data())
                            // Null data or a __typename other than these three matches no branch,
                            // so nothing is saved.
                            when (response.data()?.login()?.__typename()) {
                                "StudentType" -> {
                                    // The typename check above guarantees that this cast matches
                                    // the concrete type Apollo produced for students.
                                    val item = response.data()?.login() as LoginQuery.AsStudentType

                                    // Save the logged-in user's details
                                    with (pref!!.edit()) {
                                        putBoolean("loggedIn", true)
                                        putString("classID", item.studentClass().id())
                                        putString("type", "StudentType")
                                        putString("schoolid", item.schooll().id())
                                        putString("schoolName", item.schooll().name())
                                        putString("userName", item.name())
                                        putString("userId", item.id())
                                        putString("className", item.studentClass().className())
                                        // apply() updates the in-memory preferences at once and
                                        // writes them to disk in the background.
                                        apply()
                                    }
                                    // The token is always passed empty here, and the !! on
                                    // className() throws if the server omits the class name.
                                    addStudent(item.id(), item.name(), item.schooll().id(), item.schooll().name(), "", item.studentClass().id(), item.studentClass().className()!!)
                                    // Queued after addStudent's own runnable, so the toast appears
                                    // after the insert attempt, even when the student already
                                    // existed and nothing was written.
                                    activity?.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(context, "تم اضافة الحساب بنجاح", Toast.LENGTH_LONG).show()
                                        }
                                    })
                                }
                                "PrincipleType" -> {
                                    // Principals save fewer keys (no classID, schoolName or
                                    // userId) and get no Realm records and no toast.
                                    val item = response.data()?.login() as LoginQuery.AsPrincipleType
                                    // Save the logged-in user's details
                                    with (pref!!.edit()) {
                                        putBoolean("loggedIn", true)
                                        putString("type", "PrincipleType")
                                        // A null school id is passed to putString, which
                                        // SharedPreferences treats like removing the "schoolid"
                                        // key.
                                        putString("schoolid", item.school()?.id())
                                        putString("userName", item.name())
                                        apply()
                                    }
                                    Log.d("AdsFragment", "PrincipleType onCreatView - "+item.name())
                                }
                                "TeacherType" -> {
                                    val item = response.data()?.login() as LoginQuery.AsTeacherType

                                    with (pref!!.edit()) {
                                        putBoolean("loggedIn", true)
                                        putString("type", "TeacherType")
                                        // A teacher without a school throws at this !! inside the
                                        // callback, before any preference is applied.
                                        putString("schoolid", item.school()!!.id())
                                        putString("schoolName", item.school()!!.name())
                                        putString("userName", item.name())
                                        putString("userId", item.id())
                                        apply()
                                    }
                                    Log.d("AdsFragment", "TeacherType onCreatView - "+response.data()?.login()?.__typename())
                                    // Runs after the preferences are applied, so the login is
                                    // recorded even if the Realm writes fail.
                                    addTeacher(item)
                                    activity?.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(context, "تم اضافة الحساب بنجاح", Toast.LENGTH_LONG).show()
                                        }
                                    })
                                }
                            }
                        }
                    })
                }
            }
        })

        return view
    }

    /**
     * Inserts a student only if no Students row has the same sid, so repeating the same login adds
     * nothing. The primary key is the current row count plus one; with 3 stored students, the new
     * row gets key 4.
     */
    fun addStudent(sid: String, name: String, schoolID: String, schoolName: String, token: String, classid: String, classname: String){
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // The query runs inside the posted runnable because the Realm instance belongs to
                // the thread that opened it in onCreateView.
                val checkStudent = realm.where<Students>(Students::class.java).equalTo("sid", sid).findAll()
                if (checkStudent.size <= 0){
                    try{
                        // executeTransaction cancels the write if the block throws and rethrows
                        // the error. A RealmException is then only logged, and the student is not
                        // stored.
                        realm.executeTransaction { realm ->
                            val nextid = realm.where(Students::class.java).count() + 1
                            val t = realm.createObject(Students::class.java, nextid)
                            t!!.sid = sid
                            t!!.name = name
                            t!!.schoolName = schoolName
                            t!!.schoolID = schoolID
                            t!!.clsId = classid
                            t!!.clsName = classname
                            t!!.token = token
                        }
                    }catch (e: RealmException){
                        Log.d("LoginActivity", e.message)
                    }
                }
            }
        })
    }

    /**
     * Posts two runnables in order: the teacher insert, then the class, subject and student
     * inserts. The second one therefore finds the teacher that the first one stored.
     */
    fun addTeacher(item: LoginQuery.AsTeacherType?){
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // Teachers are matched by Tid as an Int, so a non-numeric server id throws
                // NumberFormatException here.
                if (realm.where<Teachers>(Teachers::class.java).equalTo("Tid", Integer.parseInt(item!!.id())).findAll().size <= 0){
                    // The transaction is opened and committed by hand; a RealmException cancels it
                    // so the Realm is not left inside an open write.
                    realm.beginTransaction()
                    try {
                        val nextid = realm.where(Teachers::class.java).count() + 1
                        val t = realm.createObject(Teachers::class.java, nextid)
                        t!!.Tid = Integer.parseInt(item.id())
                        t!!.name = item.name()
                        t!!.schoolName = item.school()!!.name()
                        t!!.schoolID = item.school()!!.id()
                        realm.commitTransaction()
                    }catch (e: RealmException){
                        Log.d("LoginActivity", e.message)
                        realm.cancelTransaction()
                    }
                }
            }
        })

        // This check runs on the callback's own thread, and the !! throws if the server returns no
        // subject set.
        if (item!!.teachersubjectsSet()!!.size > 0){
            // Store the teacher's classes, their subjects and students locally
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    // first() needs at least one matching teacher, which the earlier runnable
                    // provides when its insert succeeded.
                    val teacher = realm.where<Teachers>(Teachers::class.java).equalTo("Tid", Integer.parseInt(item!!.id())).findAll().first()
                    val teacherSubjects = item.teachersubjectsSet()!!
                    for (i in 0..teacherSubjects.size -1) {
                        // A class is created only if no Classes row has this clsId, so several
                        // subjects in one class produce a single class row.
                        if (realm.where(Classes::class.java).equalTo("clsId", Integer.parseInt(teacherSubjects[i].classId()!!.id())).findAll().size <= 0){
                            realm.beginTransaction()
                            try {
                                val nextid1 = realm.where(Classes::class.java).count() + 1
                                val s = realm.createObject(Classes::class.java, nextid1)
                                s!!.clsId = Integer.parseInt(teacherSubjects[i].classId()!!.id())
                                // The display name joins the class name and division; for example,
                                // name "5" and division "B" give "5 - B".
                                s!!.clsName = teacherSubjects[i].classId()!!.className()!!+" - "+teacherSubjects[i].classId()!!.classDivision()
                                s!!.schoolName = item!!.school()!!.name()
                                s!!.schoolID = item!!.school()!!.id()
                                // The teacher is linked only when the class is newly created here;
                                // a class that already exists is not added to this teacher's clss
                                // list.
                                teacher!!.clss.add(s)
                                realm.commitTransaction()
                            }catch (e: RealmException){
                                Log.d("LoginActivity", e.message)
                                realm.cancelTransaction()
                            }
                        }
                        // Looked up again so that subjects and students link to the managed class,
                        // whether it was just inserted or already stored.
                        val storedClass = realm.where(Classes::class.java).equalTo("clsId", Integer.parseInt(teacherSubjects[i].classId()!!.id())).findAll().first()
                        if (teacherSubjects[i].subject() != null){
                            // A subject is unique per class through the link path clsId.clsId plus
                            // subId, so the same subject taught in two classes gets two rows.
                            if (realm.where(Subjects::class.java).equalTo("clsId.clsId", Integer.parseInt(teacherSubjects[i].classId()!!.id())).and().equalTo("subId", Integer.parseInt(teacherSubjects[i].subject()!!.id())).findAll().size <= 0){
                                realm.beginTransaction()
                                try {
                                    val nextid2 = realm.where(Subjects::class.java).count() + 1
                                    val s = realm.createObject(Subjects::class.java, nextid2)
                                    s!!.subId = Integer.parseInt(teacherSubjects[i].subject()!!.id())
                                    s!!.name = teacherSubjects[i].subject()!!.name()
                                    s!!.clsId = storedClass
                                    realm.commitTransaction()
                                }catch (e: RealmException){
                                    Log.d("LoginActivity", e.message)
                                    realm.cancelTransaction()
                                }
                            }
                        }
                        // Students are deduplicated by sid alone, so a student already stored
                        // under another class is not stored again or linked to this one.
                        if (teacherSubjects[i].classId()!!.studentsSet()!!.edges()!!.size > 0){
                            for (j in 0..teacherSubjects[i].classId()!!.studentsSet()!!.edges()!!.size -1){
                                // Every edge and node is unwrapped with !!, so a null entry in the
                                // server's student list throws inside the runnable.
                                if (realm.where(TeacherStudents::class.java).equalTo("sid", teacherSubjects[i].classId()!!.studentsSet()!!.edges()!![j]!!.node()!!.id()).findAll().size <= 0){
                                    realm.beginTransaction()
                                    try {
                                        // Keys follow the same count-plus-one scheme as the other
                                        // tables, so each table's keys count up from 1 as rows are
                                        // added.
                                        val nextid3 = realm.where(TeacherStudents::class.java).count() + 1
                                        val st = realm.createObject(TeacherStudents::class.java, nextid3)
                                        st!!.sid = teacherSubjects[i].classId()!!.studentsSet()!!.edges()!![j]!!.node()!!.id()
                                        st!!.name = teacherSubjects[i].classId()!!.studentsSet()!!.edges()!![j]!!.node()!!.name()
                                        st!!.clsId = storedClass
                                        realm.commitTransaction()
                                    }catch (e: RealmException){
                                        Log.d("LoginActivity", e.message)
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

    companion object {

        /**
         * Takes no arguments and sets no bundle; everything the screen needs comes from user input
         * and the login response.
         */
        fun newInstance(): AddSchoolFragment {
            return AddSchoolFragment()
        }
    }
}
