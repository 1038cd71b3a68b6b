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
import android.widget.LinearLayout
import android.widget.Spinner

import io.realm.Realm

import me.fenromex.madrasti.DB.Classes
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.Objects.TeacherClasses
import me.fenromex.madrasti.Objects.TeacherSubjects
import me.fenromex.madrasti.R

/**
 * Bottom sheet where a teacher picks a class, a month and a subject, then hands the three ids to
 * MainActivity.
 */
class TeacherSelectSubjectMonthDegreeModal : BottomSheetDialogFragment() {
    private lateinit var realm: Realm
    var pref: SharedPreferences? = null
    var spinnerSubject: Spinner?=null
    /**
     * Filled once from every Classes row in Realm; each entry stores the class id as a string.
     */
    val spinnerClassesArray = mutableListOf<TeacherClasses>()
    /**
     * Holds only the subjects of the currently selected class and is rebuilt on every class
     * selection.
     */
    val spinnerSubjectsArray = mutableListOf<TeacherSubjects>()
    var selectedSub: String? = null
    var selectedCls: String? = null
    var selectedMon: String? = null

    companion object {
        fun newInstance() = TeacherSelectSubjectMonthDegreeModal()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val vieww=  inflater.inflate(R.layout.teacher_degree_bottom_sheet,container,false)
        val ctx = activity as Context
        // This instance stays open until the view is destroyed because the class listener runs
        // Subjects queries after onCreateView returns.
        realm = Realm.getDefaultInstance()

        val spinnerMonth = vieww.findViewById<Spinner>(R.id.TeacherDegreeMonthSpinner)
        spinnerSubject = vieww.findViewById<Spinner>(R.id.TeacherDegreeSubjectSpinner)
        val spinnerClass = vieww.findViewById<Spinner>(R.id.TeacherDegreeClassSpinner)

        Log.d("ahmed","in  " +activity)

        // Ids "1" to "10" are what get passed on; the second value is only the shown label.
        val spinnerMonthsArray: MutableList<TeacherSubjects> = mutableListOf(
            TeacherSubjects("1","الشهر الاول"),
            TeacherSubjects("2","الشهر الثاني"),
            TeacherSubjects("3","الشهر الثالث"),
            TeacherSubjects("4","الشهر الرابع"),
            TeacherSubjects("5","الشهر الخامس"),
            TeacherSubjects("6","الشهر السادس"),
            TeacherSubjects("7","الشهر السابع"),
            TeacherSubjects("8","الشهر الثامن"),
            TeacherSubjects("9","الشهر التاسع"),
            TeacherSubjects("10","الشهر العاشر")
            )

        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        // Falls back to "-1" when no user is stored; the value is only logged here.
        val userId = pref!!.getString("userId","-1")
        Log.d("TeacherSelectDegree","userId: "+userId)

        ///get Classes from Realm DB

        val clss = realm.where(Classes::class.java).findAll()
        Log.d("TeacherSelectDegree","clss: "+clss)
        clss.forEach {
            // Every class row needs a non-null tid, or building the list throws.
            val ads=TeacherClasses(it.clsId.toString(),it.clsName,it.schoolName,it.tid!!.toString())
            spinnerClassesArray.add(ads)
        }


        spinnerMonth?.let {
            val spinnerAdapter: CustomSubjectsDropDownAdapter = CustomSubjectsDropDownAdapter(context!!,spinnerMonthsArray)

            it.adapter = spinnerAdapter

            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                //here you can perform your action when the spinner item is selected

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,id: Long) {
                    Log.d("ahmed","Selected: " +spinnerMonthsArray[position].id)
                    selectedMon = spinnerMonthsArray[position].id


                }
                //if no item on spinner is selected


                override fun onNothingSelected(parent: AdapterView<*>) {


                }

            }
        }

        spinnerClassesArray?.let {
            val spinnerAdapter: CustomDropDownAdapter = CustomDropDownAdapter(context!!, spinnerClassesArray)

            spinnerClass.adapter = spinnerAdapter

            spinnerClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                //here you can perform your action when the spinner item is selected

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,
                                            id: Long) {
                    Log.d("ahmed","Selected: " +spinnerClassesArray[position].id)
                    // Without clearing, subjects from earlier class picks would pile up in the
                    // list, and the subject picked for another class would still be sent.
                    spinnerSubjectsArray.clear()
                    selectedSub = null
                    selectedCls = spinnerClassesArray[position].id
                    // The string id is turned back into an Int to match the numeric clsId on the
                    // linked class.
                    val subs = realm.where(Subjects::class.java).equalTo("clsId.clsId",spinnerClassesArray[position].id!!.toInt()).findAll()

                    subs.forEach {
                        val ads=TeacherSubjects(it.subId.toString(),it.name)
                        spinnerSubjectsArray.add(ads)
                    }
                    // Runs after the list is refilled so the new adapter shows this class's
                    // subjects.
                    subjectSpinnerUpdate()
                    val spsub = vieww.findViewById<LinearLayout>(R.id.subjectsSpinnerLinarLayout)
                    // The subject row only becomes visible once a class has been chosen.
                    spsub.visibility = View.VISIBLE

                }
                //if no item on spinner is selected


                override fun onNothingSelected(parent: AdapterView<*>) {


                }

            }



        }

        val btn = vieww.findViewById<Button>(R.id.teacherSelectSubMonClsDoneBtn)

        // The host must be MainActivity, and the class and month must have been chosen before
        // this is tapped. A class without subjects leaves no subject, and the tap does nothing.
        btn.setOnClickListener {
            Log.d("ahmed","Selected Subject: "+selectedSub)
            if (selectedSub == null) return@setOnClickListener

            (activity as MainActivity).showTeacherDegreesFragment(selectedMon!!,selectedCls!!,selectedSub!!)

            dismiss()

        }

        return vieww
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    /**
     * Each call sets a fresh adapter and listener on the subject spinner.
     */
    fun subjectSpinnerUpdate(){
        spinnerSubject?.let {
            val spinnerAdapter: CustomSubjectsDropDownAdapter = CustomSubjectsDropDownAdapter(
                context!!,
                spinnerSubjectsArray
            )

            spinnerSubject!!.adapter = spinnerAdapter

            spinnerSubject!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                //here you can perform your action when the spinner item is selected

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    Log.d("ahmed", "Selected subject: " + spinnerSubjectsArray[position].id)
                    selectedSub = spinnerSubjectsArray[position].id

                }
                //if no item on spinner is selected


                override fun onNothingSelected(parent: AdapterView<*>) {


                }

            }
        }
    }

}
