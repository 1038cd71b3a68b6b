/*
 * A bottom sheet that lets the user pick one of the students stored in the default Realm and hands
 * that choice back to MainActivity. newInstance puts a destination code in the arguments.
 * onCreateView reads the code, opens Realm, copies every Students row into accountsArray as id and
 * name pairs, and binds that list to the spinner. Done passes the code and the chosen student's
 * numeric id to setResultFragment, then dismisses the sheet. The Realm opened in onCreateView is
 * closed in onDestroyView.
 */
package me.fenromex.madrasti.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.Objects.TeacherSubjects
import me.fenromex.madrasti.R
import me.fenromex.madrasti.fragments.teacher.CustomSubjectsDropDownAdapter

class SelectAccountModal : BottomSheetDialogFragment(){
    var dest : Int = -1
    var stud = arrayListOf<String>()
    var pref: SharedPreferences? = null
    var accountSpinner: Spinner? = null
    /**
     * Opened in each onCreateView and closed in onDestroyView; being lateinit, reading it before
     * onCreateView throws.
     */
    private lateinit var realm : Realm
    /**
     * Spinner data: each entry holds a student's id as a string plus the student's name, in the
     * order Realm returns them.
     */
    var accountsArray= arrayListOf<TeacherSubjects>()
    /**
     * Set by the spinner listener, but Done reads the spinner position directly instead of this
     * field.
     */
    var selectedAccount: String? = null
    var selectedPerson: Students? = null

    companion object {
        /**
         * dest is kept in the arguments, read back in onCreateView and passed back unchanged on
         * Done; it stays -1 if never set.
         */
        fun newInstance(dest : Int ): SelectAccountModal {
            var modal = SelectAccountModal()
            modal.arguments = Bundle().apply { putInt("dest", dest) }
            return modal
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vieww = inflater.inflate(R.layout.student_select_account_bottomsheet, container, false)
        arguments?.let { dest = it.getInt("dest") }

        realm = Realm.getDefaultInstance()
        // onCreateView runs on the main thread, where runOnUiThread executes the block at once, so
        // the list is filled before the adapter below is built.
        activity!!.runOnUiThread(Runnable {
            var temp = realm.where(Students::class.java).findAll()
            for (i in temp){
                accountsArray.add(TeacherSubjects(i.id.toString(),i.name))

            }
        })

        accountSpinner = vieww.findViewById(R.id.select_account_spinner)

        if(accountSpinner!=null){
            var spinnerAdapter: CustomSubjectsDropDownAdapter = CustomSubjectsDropDownAdapter(context!!, accountsArray)
            accountSpinner!!.adapter = spinnerAdapter

            accountSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    Log.d("ahmed", "Selected: " + accountsArray[position].id)
                    selectedAccount = accountsArray[position].id
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }

        Log.d("TeacherAbsenceModal", "selected user - " + stud + " - " )


        // Today's date as year-month-day with US-locale digits; it is only written to the log.
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formattedDate = df.format(c.time)

        Log.d("TeacherAbsenceModal", "selected date - " + formattedDate + " - " )

        var btn = vieww.findViewById<Button>(R.id.accountDone)
        btn.setOnClickListener {
            // With no stored student selectedItemPosition is -1, and Done only closes the sheet.
            if (accountSpinner!!.selectedItemPosition >= 0) {
                Log.d("SelectAccountModel", "selected: " + accountsArray[accountSpinner!!.selectedItemPosition].id)
                (activity!! as MainActivity).setResultFragment(dest , accountsArray[accountSpinner!!.selectedItemPosition].id!!.toInt())
            }
            dismiss()

        }
        return vieww
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the getDefaultInstance call in onCreateView, so each view opens and releases
        // one Realm instance.
        realm.close()
    }
}
