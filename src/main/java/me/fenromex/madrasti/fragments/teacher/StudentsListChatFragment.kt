/*
 * Lists the students of one class so a chat can be started with one of them. onCreateView asks
 * Realm for the TeacherStudents whose linked clsId equals selectedCls, wraps each in a
 * TeacherDegreeItem and adds it to a Groupie adapter bound to the RecyclerView. Tapping a row
 * passes that student's id and name to TwoFragment.newInstance and shows the result through add.
 * The Realm instance lives from onCreateView to onDestroyView, so the query results are valid only
 * in that span, and selectedCls must be set by newInstance before the view is built.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import io.realm.Realm

import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.DB.TeacherStudents
import me.fenromex.madrasti.GetStudentsByClassQuery
import me.fenromex.madrasti.Objects.TeacherStudentsDeg
import me.fenromex.madrasti.R
import me.fenromex.madrasti.fragments.TwoFragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class StudentsListChatFragment : BaseFragment() {
    companion object {
        /**
         * title is shown in the toolbar. selectedCls must hold an integer string, since
         * onCreateView parses it.
         */
        fun newInstance(selectedCls: String, title: String): StudentsListChatFragment {
            val fragment = StudentsListChatFragment()
            fragment.selectedCls = selectedCls
            fragment.title = title
            return fragment
        }

    }
    /**
     * Default toolbar title, replaced by whatever title newInstance receives.
     */
    override var title: String = "المحادثة"
    override var backArrow: Boolean = false

    private lateinit var realm: Realm

    var anoucmentList: List<GetStudentsByClassQuery.AllStudentsByClass>? = null
    var selectedMon: String? = null
    var selectedCls: String? = null
    var pref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The adapter is a field, so it outlives the view; the clear() in onCreateView keeps a rebuilt
     * view from listing every student twice.
     */
    val adapter = GroupAdapter<ViewHolder>()
    var studentsId = ArrayList<String>()
    var studentsDegrees= ArrayList<String>()


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_ads, container, false)

        realm = Realm.getDefaultInstance()
        val context = activity as Context
        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val recycle = view.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)
        recycle.adapter = adapter
        adapter.clear()
        // selectedCls!! fails if newInstance was not used, and toInt throws NumberFormatException
        // on a non-numeric string.
        val students = realm.where(TeacherStudents::class.java).equalTo("clsId.clsId",selectedCls!!.toInt()).findAll()

            for (item in students) {
                // Each row starts with degree "0"; bind shows only the name and id.
                val ads1 = TeacherStudentsDeg(item.sid,item.name,"0")
                adapter.add(TeacherDegreeItem(ads1,"#567845"))
        }
        adapter.setOnItemClickListener { item, view ->
            val userItem = item as TeacherDegreeItem

            Log.d("OneFragment", "selected user - " + userItem.ad.name)

            // Both !! throw if the stored student has a null sid or name.
            add(TwoFragment.newInstance(userItem.ad.id!!,userItem.ad.name!!))

        }


        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closing Realm here invalidates the students results read in onCreateView.
        realm.close()
    }

    /**
     * Being inner, each row keeps a reference to the fragment; it renders one student into
     * teacher_chat_row.
     */
    inner class TeacherDegreeItem(val ad: TeacherStudentsDeg, val colorr:String): Item<ViewHolder>(){
        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(R.id.list_item_teacher_student_name).text = ad.name
            viewHolder.itemView.findViewById<TextView>(R.id.list_item_teacher_student_id).text = ad.id
        }
        override fun getLayout(): Int {
            return R.layout.teacher_chat_row
        }
    }


    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean {
            return true
        }
    }

}
