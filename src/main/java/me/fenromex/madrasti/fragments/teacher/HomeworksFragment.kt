/*
 * Shows a teacher's homework list for one class in a Groupie adapter, reading Homeworks rows from
 * Realm that are filtered by class id. newInstance sets the class and title. onCreateView opens
 * Realm and calls getData, which turns each row into a HomeworkItem with its stored image or a
 * default pattern bitmap. The add-homework menu item opens TeacherHomeworkModal, and gotResult
 * appends one Homeworks to the list. onDestroyView drops the change listeners and closes the Realm
 * opened in onCreateView.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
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
import io.realm.RealmChangeListener
import io.realm.RealmResults

import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.DB.Homeworks
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeworksFragment : BaseFragment() {

    /**
     * Must hold an integer string, because getData calls toInt on it. The add-homework menu action
     * dereferences it with !!, so it must be set first.
     */
    var selectedCls:String? = null
    var homeworks: RealmResults<Homeworks>? = null
    private lateinit var realm:Realm
    /**
     * Created once per fragment instance and cleared before every fill, so getData does not stack
     * duplicate items.
     */
    val adapter = GroupAdapter<ViewHolder>()
    override var backArrow = false

    override var title = "الواجب البيتي"
    var pref: SharedPreferences? = null

    lateinit var bt: Button
    lateinit var toolbar: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_ads, container, false)
        setHasOptionsMenu(true)

        val context = activity as Context

        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)


        val rv = root.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)
        rv.adapter = adapter
        adapter.clear()

        MainActivity()

        // Has to be opened before getData, which queries through it. The same instance is closed
        // in onDestroyView.
        realm = Realm.getDefaultInstance()


        getData()

        return root
    }

    fun getData() {
        adapter.clear()
        activity!!.runOnUiThread {
            // Filters through the clsId link field. For example, selectedCls "3" matches homeworks
            // whose linked class has clsId 3.
            homeworks = realm.where<Homeworks>(Homeworks::class.java)
                    .equalTo("clsId.clsId", selectedCls?.toInt()).findAll()

            Log.d("HomeworksFragment", "homeworks: " + homeworks!!.size)
            for (h in homeworks!!) {
                // Used as the fallback picture whenever the row has no stored image bytes.
                var img = BitmapFactory.decodeResource(context!!.resources,
                        R.mipmap.schoolpat_1)

                if (h.img != null)
                    img = BitmapFactory.decodeByteArray(h.img, 0, h.img!!.size)
                // sbjId is dereferenced with !!, so a homework without a subject throws here.
                adapter.add(HomeworkItem(img, h.content, h.sbjId!!.name, h.date))
            }

            if (homeworks != null)
                // The listener only calls notifyDataSetChanged on the items already added. It is
                // removed in onDestroyView.
                homeworks!!.addChangeListener(RealmChangeListener<RealmResults<Homeworks>> { adapter.notifyDataSetChanged() })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.homework_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.action_add_homework_modal) {
            val dialog = TeacherHomeworkModal.newInstance(selectedCls!!)

            dialog.show(childFragmentManager, "homework_modal")
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the item the same way as the loop in getData, then refreshes the adapter.
     */
    fun gotResult(hom:Homeworks) {

        Log.d("HomeworksFragment","gotResult from modal "+hom)
        var img = BitmapFactory.decodeResource(context!!.resources,
                R.mipmap.schoolpat_1)

        if (hom.img != null)
            img = BitmapFactory.decodeByteArray(hom.img, 0, hom.img!!.size)
        adapter.add(HomeworkItem(img, hom.content, hom.sbjId!!.name, hom.date))
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        homeworks?.removeAllChangeListeners()
        // Runs after the listeners are removed, so no listener remains on results from a closed
        // Realm.
        realm.close()
    }

    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean {
            return true
        }

    }

    companion object {
        /**
         * Sets the fields directly rather than through fragment arguments.
         */
        fun newInstance(cls:String, title:String):HomeworksFragment {
            val frag = HomeworksFragment()
            frag.title = title
            frag.selectedCls = cls
            return frag
        }

    }

}
