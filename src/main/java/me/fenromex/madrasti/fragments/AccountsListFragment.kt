/*
 * Lists every student stored in the default Realm and opens another screen when one is tapped,
 * with dest choosing which. newInstance stores dest in the arguments, and onCreate both reads it
 * back and opens the Realm instance. onDestroy closes that instance, so queries are valid only
 * between those two calls. onCreateView attaches the fragment's single adapter, empties it, and
 * adds one TeacherClassItem per stored student. It also installs a click listener that passes that
 * student's school or class ID to the next fragment through add.
 */
package me.fenromex.madrasti.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import io.realm.Realm
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AccountsListFragment : BaseFragment(){
    override var title: String = "الطلاب"
    override var backArrow : Boolean = false

    private lateinit var realm: Realm
    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }
    val adapter = GroupAdapter<ViewHolder>()
    /**
     * Chooses what a tapped student opens: 1 opens ads by school ID, 2 opens homeworks by class
     * ID, any other value does nothing. newInstance keeps it in the arguments, which onCreate
     * reads back.
     */
    var dest = 0
    var pref : SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreateView queries this instance, so it must be opened here before the view is built.
        // The matching close is in onDestroy.
        realm = Realm.getDefaultInstance()
        arguments?.let { dest = it.getInt("dest") }
    }
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }
    companion object {
        fun newInstance(dest: Int): AccountsListFragment {
            return AccountsListFragment().apply {
                arguments = Bundle().apply { putInt("dest", dest) }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_chat_users_list, container, false)
        Log.d("ClassesListFragment", "in AccountsListFragment")
        val context = activity as Context
        val rv = view.findViewById<RecyclerView>(R.id.recyclyrview_onefragment)
        rv.adapter = adapter
        adapter.clear()
        // Shared preferences are kept in the pref field. The "type" value read next falls back to
        // "-1" when absent.
        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        var role = pref!!.getString("type", "-1")
        activity!!.runOnUiThread {
            // The query has no filter, so each Students record in the Realm becomes one row.
            realm.where(Students::class.java).findAll().forEach {
                adapter.add(TeacherClassItem(it))
            }
        }
        adapter.setOnItemClickListener { item, view ->
            val userItem = item as TeacherClassItem
            Log.d("ClassesListFragment", "selected user - " + userItem.user.name + " - " + dest)
            when (dest) {
                1 -> {
                    Log.d("ClassesListFragment", "selected absence " +userItem.user.id+" "+userItem.user.schoolID+" ")
                    // The ID is converted with toInt so it can be passed as the Int argument that
                    // newInstance is called with.
                    add(AdsFragment.newInstance(userItem.user.schoolID.toInt()))
                }
                2 -> {
                    // The student's class ID decides which homeworks the next fragment opens with.
                    add(HomeworksFragment.newInstance(userItem.user.clsId.toInt()))
                }
                3 -> {
                }
                else -> {

                }
            }
        }
        return view
    }
}
