/*
 * Lists the students of one class from the local Realm store, each with an editable degree field,
 * and sends every filled-in degree to the server when the add-degree menu action is chosen. The
 * class, month and subject ids come from newInstance and are parsed as Int, so they must be set
 * before the view is built. Each row's field writes its text into studentsDegrees and its student
 * id into studentsId at the row's adapter position whenever it gains or loses focus. The menu
 * handler clears focus first, so the last edited field is recorded, then walks both lists
 * together. The Realm instance is opened in onCreateView and closed in onDestroyView.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import io.realm.Realm
import java.util.ArrayList
import me.fenromex.madrasti.apolloClient
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.CreateDegreeMutMutation
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.GetStudentsByClassQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.Objects.TeacherStudentsDeg
import me.fenromex.madrasti.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DegreesFragment : BaseFragment() {
    override var title = "الدرجات"
    override var backArrow = false

    var anoucmentList: List<GetStudentsByClassQuery.AllStudentsByClass>? = null
    /**
     * Stored as strings and converted with toInt only when used; non-numeric text throws at that
     * point.
     */
    var selectedCls: String? = null
    var selectedMon: String? = null
    var selectedSub: String? = null

    /**
     * The adapter is a field, so it outlives the view and is cleared each time the view is
     * rebuilt.
     */
    val adapter = GroupAdapter<ViewHolder>()
    private lateinit var realm: Realm

    var pref: SharedPreferences? = null

    /**
     * Parallel lists indexed by adapter position. Slots are padded with "", and a "" degree marks
     * a row with nothing to send. Example: if row 2 is edited first on empty lists, both grow to
     * size 3, index 2 is filled and slots 0 and 1 stay "".
     */
    var studentsDegrees = ArrayList<String>()
    var studentsId = ArrayList<String>()


    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with Realm.getDefaultInstance in onCreateView, so each rebuilt view opens and
        // closes its own instance.
        realm.close()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_ads, container, false)
        setHasOptionsMenu(true)
        realm = Realm.getDefaultInstance()

        val context = activity as Context
        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val recyclerView1 = layout.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)
        recyclerView1.adapter = adapter
        // Without this, rows from an earlier view would stay and be added again below.
        adapter.clear()

        MainActivity()


        // Matches students whose nested clsId.clsId equals the selected class. The "0" degree
        // given here is not shown: the field's text comes from studentsDegrees, so it starts
        // blank.
        realm.where(TeacherStudents::class.java).equalTo("clsId.clsId", selectedCls!!.toInt()).findAll().forEach { ads ->
            val ads1 = TeacherStudentsDeg(ads.sid, ads.name, "0")
            adapter.add(TeacherDegreeItem(ads1, "#567845"))
        }
        return layout
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.degree_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {


        // Only this action sends degrees; any other item goes straight to the superclass.
        if (item!!.getItemId() == R.id.action_add_degree_modal) {
            // The field still focused hands its text over only when it loses focus.
            view?.findFocus()?.clearFocus()

            // Index into studentsId that advances in step with the degree loop.
            var i = 0;
            for (te in studentsDegrees) {
                Log.d("degreesfragment", "string and  " + te + " ")
                if (te != "") {
                    Log.d("degreesfragment", "string and index " + te + " " + i + " " + studentsId[i])
                    // Each mutation is enqueued on its own and its result is logged (a failed request
                    // is also told in a toast), so one failure does not stop the others. Ids,
                    // subject, month and degree must all parse as Int.
                    apolloClient.mutate(CreateDegreeMutMutation.builder()
                            .student(studentsId[i].toInt())
                            .subject(selectedSub!!.toInt())
                            .month(selectedMon!!.toInt())
                            .degree(te.toInt())
                            .build()).enqueue(object : ApolloCall.Callback<CreateDegreeMutMutation.Data>() {
                        // The toast is posted to the UI thread and is skipped when the fragment no
                        // longer has an activity.
                        override fun onFailure(e: ApolloException) {
                            Log.d("DegreeesFragment", e.toString() + " - " + e.message)
                            activity?.run {
                                runOnUiThread { Toast.makeText(this, "تعذر ارسال الدرجة, الرجاء المحاولة مرة اخرى.", Toast.LENGTH_LONG).show() }
                            }
                        }

                        // A response without data logs "null"; no toast is shown in that case.
                        override fun onResponse(response: Response<CreateDegreeMutMutation.Data>) {
                            val data = response.data()
                            Log.d("DegreeesFragment", (data?.createDegree()).toString())
                        }
                    })
                }
                // Advances even for skipped "" entries, so i keeps pointing at the matching
                // student id.
                i++
            }


        }



        // The superclass result is returned even after the degrees are sent.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Inner, so bound rows can write into the fragment's two lists.
     */
    inner class TeacherDegreeItem(val ad: TeacherStudentsDeg, val colorr: String) : Item<ViewHolder>() {
        override fun getLayout(): Int {
            return R.layout.teacher_degree_row
        }

        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(R.id.list_item_teacher_student_name).text = ad.name
            viewHolder.itemView.findViewById<TextView>(R.id.list_item_teacher_student_id).text = ad.id
            // A recycled row shows the degree typed for this position, not the previous row's.
            viewHolder.itemView.findViewById<EditText>(R.id.degreeField).setText(studentsDegrees.getOrElse(position) { "" })


            // Fires on both gaining and losing focus and records the current text each time. The
            // call on losing focus carries the final value. The position is the one captured when
            // the row was bound.
            viewHolder.itemView.findViewById<EditText>(R.id.degreeField).onFocusChangeListener = object :View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    var te = v.findViewById<EditText>(R.id.degreeField)
                    Log.d("ahmed", "The second item: " + te.text)
                    Log.d("ahmed", "The third item: " + position)

                    // keep one slot per row so ids and degrees stay aligned by position
                    while (studentsId.size <= position) studentsId.add("")
                    while (studentsDegrees.size <= position) studentsDegrees.add("")
                    // The student id must be non-null here, or this throws.
                    studentsId[position] = ad.id!!
                    studentsDegrees[position] = v.findViewById<EditText>(R.id.degreeField).text.toString()
                }

            }
        }

    }


    companion object {
        /**
         * All three values must later parse as Int, and selectedCls must be set before
         * onCreateView runs.
         */
        fun newInstance(selectedCls: String, selectedMon: String, selectedSub: String): DegreesFragment =
                DegreesFragment().apply {
                    this.selectedCls = selectedCls
                    this.selectedMon = selectedMon
                    this.selectedSub = selectedSub
                }
    }
}
