/*
 * Bottom sheet that records one absence for each selected student. onCreateView fills a spinner
 * with ten fixed lessons, whose ids "1" to "10" go into selectedLesson, and captures today's date.
 * The done button looks up the teacher from the "userId" preference. For each sid in stud it
 * writes an Absences row linking the student, teacher, class, lesson, reason and date, and then it
 * dismisses the sheet. Each student gets its own Realm transaction, and Realm is opened in
 * onCreateView and closed in onDestroyView.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import io.realm.Realm
import io.realm.exceptions.RealmException

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import me.fenromex.madrasti.DB.Absences
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.DB.Teachers
import me.fenromex.madrasti.Objects.TeacherSubjects
import me.fenromex.madrasti.R

class TeacherAbsenceModal : BottomSheetDialogFragment() {

    companion object {
        /**
         * stud holds student sid strings, matched against TeacherStudents.sid when saving.
         */
        fun newInstance(stud: ArrayList<String>, selectedClass: String): TeacherAbsenceModal {
            val modal = TeacherAbsenceModal()
            modal.stud = stud
            modal.selectedClass = selectedClass
            return modal
        }
    }

    private lateinit var realm: Realm
    var pref: SharedPreferences? = null

    var spinnerLessons: Spinner? = null
    var selectedLesson: String? = null
    var stud = ArrayList<String>()
    var selectedClass: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vieww = inflater.inflate(R.layout.teacher_absence_bottom_sheet, container, false)
        realm = Realm.getDefaultInstance()
        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // The "-1" default parses as an integer, but first() on save throws if no teacher has that
        // Tid.
        val userId = pref!!.getString("userId", "-1")

        spinnerLessons = vieww.findViewById(R.id.abscent_lesson_spinner)
        val spinnerLessonsArray = mutableListOf(
                TeacherSubjects("1", "الدرس الاول"),
                TeacherSubjects("2", "الدرس الثاني"),
                TeacherSubjects("3", "الدرس الثالث"),
                TeacherSubjects("4", "الدرس الرابع"),
                TeacherSubjects("5", "الدرس الخامس"),
                TeacherSubjects("6", "الدرس السادس"),
                TeacherSubjects("7", "الدرس السابع"),
                TeacherSubjects("8", "الدرس الثامن"),
                TeacherSubjects("9", "الدرس التاسع"),
                TeacherSubjects("10", "الدرس العاشر"))

        // A Spinner with an adapter normally reports position 0 once it is laid out, so
        // selectedLesson starts as "1" without any user input.
        if (spinnerLessons != null) {
            val spinnerAdapter = CustomSubjectsDropDownAdapter(context!!, spinnerLessonsArray)
            spinnerLessons!!.adapter = spinnerAdapter

            spinnerLessons!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    Log.d("ahmed", "Selected: " + spinnerLessonsArray[position].id)
                    selectedLesson = spinnerLessonsArray[position].id
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

        }

        Log.d("TeacherAbsenceModal", "selected user - $stud - ")

        // The date is taken when the sheet is built, not when Done is pressed; Locale.US keeps the
        // digits ASCII whatever the device language.
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formattedDate = df.format(c.time)
        Log.d("TeacherAbsenceModal", "selected date - $formattedDate - ")


        val reason = vieww.findViewById<EditText>(R.id.abscent_reason_field)

        val btn = vieww.findViewById<Button>(R.id.absenceDone)
        btn.setOnClickListener {
            // first() throws when no row matches, and this lookup runs outside the try.
            val teacher = realm.where(Teachers::class.java).equalTo("Tid", userId!!.toInt()).findAll().first()
            for (sid in stud){
                // The same holds here: an unknown sid throws before its transaction opens.
                val student = realm.where(TeacherStudents::class.java).equalTo("sid", sid).findAll().first()
                // There is one transaction per student, so a failure cancels only that student's
                // row, and rows already committed stay.
                realm.beginTransaction()
                try {
                    // The new primary key is one above the largest stored id, so ids 2 and 5 give 6.
                    // An update deletes only the echoed rows, so the ids need not run from 1 to count.
                    val nextid = (realm.where(Absences::class.java).max("id")?.toLong() ?: 0) + 1
                    // When the table is empty, max gives null and the first id is 1.
                    val absence = realm.createObject(Absences::class.java,nextid)
                    absence.sid = student
                    absence.lesson = selectedLesson!!
                    absence.reason = reason.text.toString()
                    // The absence copies the student's own class link rather than using
                    // selectedClass.
                    absence.clsId = student!!.clsId
                    absence.date = formattedDate
                    absence.Tid = teacher
                    realm.commitTransaction()
                } catch (e: RealmException) {
                    realm.cancelTransaction()
                    Log.d("LoginActivity", e.message)
                }
            }
            // The sheet is dismissed once, after the whole loop, not once per student.
            dismiss()

        }

        return vieww

    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

}
