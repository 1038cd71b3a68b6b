/*
 * Shows the students of one class in a vertical list and lets the teacher open TeacherAbsenceModal
 * for them. newInstance stores the title and class id on the instance. onCreateView reads the
 * Realm student rows for that class id, copies each into a new TeacherStudents object in list, and
 * hands list to CountryAdapter. The action_search menu item and the button's click listener both
 * open the modal with ca.returnStud() and the class id. The Realm opened in onCreateView is closed
 * in onDestroyView.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import io.realm.Realm

import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.Objects.TeacherStudents
import me.fenromex.madrasti.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AbsenceListFragment: BaseFragment() {

    /**
     * Default text, replaced when the fragment is built through newInstance.
     */
    override var title = "سامي"
    override var backArrow: Boolean = true
    private lateinit var realm: Realm
    val adapter = GroupAdapter<ViewHolder>()
    lateinit var toolbar: Toolbar
    lateinit var bt: Button
    var ca : CountryAdapter? = null
    var pref: SharedPreferences? = null
    /**
     * Class id as a string, set only by newInstance; both modal paths dereference it with !!, so a
     * fragment built any other way throws when the modal is opened.
     */
    var selectedCls: String? = null
    var list: MutableList<TeacherStudents> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat_users_list, container, false)
        setHasOptionsMenu(true)
        val context = activity as Context
        // Opened here and closed in onDestroyView; rows are copied out of the query results into
        // new TeacherStudents objects before the adapter receives them.
        realm = Realm.getDefaultInstance()
        toolbar = activity!!.findViewById(R.id.main_toolbar) as Toolbar
        bt = Button(activity)
        // Matches on the linked class's clsId field; String.toInt throws NumberFormatException for
        // a non-numeric id, while "12" queries clsId 12.
        val students = realm
                        .where(me.fenromex.madrasti.DB.TeacherStudents::class.java)
                        .equalTo("clsId.clsId", selectedCls?.toInt())
                        .findAll()
        for (student in students) {
            val ads1 = TeacherStudents(student.sid, student.name)
            list.add(ads1)

        }

        ca = CountryAdapter(context, list)
        view.findViewById<RecyclerView>(R.id.recyclyrview_onefragment).setAdapter(ca)
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        view.findViewById<RecyclerView>(R.id.recyclyrview_onefragment).setLayoutManager(llm)
        // Does the same as the action_search menu item: passes whatever ca.returnStud() gives,
        // plus the class id, to TeacherAbsenceModal.
        bt.setOnClickListener {

            Log.d("AbsenceListFragment", "selected user - " + ca!!.returnStud() + " - ")
            val fragment = TeacherAbsenceModal.newInstance(ca!!.returnStud(), selectedCls!!)
            fragment.show(activity!!.supportFragmentManager, "absence_modal")
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with getDefaultInstance in onCreateView: each view creation opens its own Realm,
        // so each teardown has to close one.
        realm.close()
    }


    companion object {
        /**
         * Both values are set as plain fields on the new instance, not in an arguments Bundle.
         */
        fun newInstance(title: String, selectedCls: String) =
                AbsenceListFragment().apply {
                    this.title = title
                    this.selectedCls = selectedCls
                }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.absence_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only action_search opens the modal; every item, that one included, is still passed to
        // super, whose result is returned.
        if (item!!.itemId == R.id.action_search) {
            val fragment = TeacherAbsenceModal.newInstance(ca!!.returnStud(), selectedCls!!)
            fragment.show(activity!!.supportFragmentManager, "absence_modal")
        }
        return super.onOptionsItemSelected(item)
    }

}
