/*
 * Lists every class of every teacher stored in Realm and, on a tap, opens the screen chosen by
 * dest: absences, homeworks or the student chat list. newInstance sets title and dest before the
 * fragment is shown. onCreateView then fills the adapter with one TeacherClassItem per class and
 * wires the click handler, which passes a new fragment to add. Realm is opened in onCreateView and
 * closed in onDestroyView. onPause and onDetach both null the support Fragment's private
 * mChildFragmentManager field through reflection.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.apollographql.apollo.ApolloClient
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import io.realm.Realm

import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.DB.Teachers
import me.fenromex.madrasti.Objects.TeacherClasses
import me.fenromex.madrasti.R

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ClassesListFragment : BaseFragment() {

    override var title = "الغيابات - الصفوف"
    override var backArrow: Boolean = false
    private var client: ApolloClient? = null
    private val BASE_URL = "http://192.168.1.55:8000/graphql/"

    private lateinit var realm: Realm

    val adapter = GroupAdapter<ViewHolder>()
    var pref: SharedPreferences? = null
    /**
     * Selects what a tapped class opens: 1 absences, 2 homeworks, 3 student chat list; any other
     * value, the default 0 included, makes taps do nothing.
     */
    var dest = 0;


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat_users_list, container, false)
        val context = activity as Context
        realm = Realm.getDefaultInstance()
        view.findViewById<RecyclerView>(R.id.recyclyrview_onefragment).setAdapter(adapter)
        // adapter is a field that outlives the view, so it is emptied before refilling; otherwise
        // each recreated view would append the same classes again.
        adapter.clear()


        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        val teachers = realm
                .where(Teachers::class.java)
                .findAll()

        // Flattens teachers into classes: a teacher with 3 classes adds 3 rows, each carrying that
        // teacher's Tid as a string.
        for (item in teachers) {
            for (cls in item.clss) {
                val ads1 = TeacherClasses(cls.clsId.toString(), cls.clsName, cls.schoolName , item.Tid.toString())
                adapter.add(TeacherClassItem(ads1))
            }
        }
        // Only TeacherClassItem rows are added above, so the cast holds for every click.
        adapter.setOnItemClickListener { item, view ->
            val userItem = item as TeacherClassItem
            Log.d("ClassesListFragment", "selected user - " + userItem.user.name +" - " + dest)
            // The three checks are separate ifs, and a single dest value can match at most one.
            // AbsenceListFragment takes name then id, the other two take id then name, and the !!
            // on either throws if it is null.
            if(dest == 1) {
                Log.d("ClassesListFragment", "selected absence")
                add(AbsenceListFragment.newInstance(userItem.user.name!!, userItem.user.id!!))
            }
            if(dest == 2)
                add(HomeworksFragment.newInstance(userItem.user.id!!, userItem.user.name!!))
            if(dest == 3)
                add(StudentsListChatFragment.newInstance(userItem.user.id!!, userItem.user.name!!))
        }
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    private fun setupApollo(): ApolloClient {

        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val okhttpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

        // apollo client init
        val cclient: ApolloClient = ApolloClient.builder()
                .serverUrl(BASE_URL)
                .okHttpClient(okhttpClient)
                .build()
        return cclient
    }

    override fun onDetach() {
        super.onDetach()
        // Clear the private mChildFragmentManager field through reflection.
        try {
            // Looks the field up on the support Fragment class itself, because getDeclaredField
            // only sees fields declared on that exact class, not inherited ones.
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            Log.d("OneFragment", "selected childFragmentManager - " + childFragmentManager)
            // Writes null into the field on this instance; a missing field or denied access is
            // rethrown as RuntimeException, so detaching then crashes.
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            // Same reflective clearing as onDetach, repeated on every pause; the field is looked
            // up once for the log and again for the write.
            Log.d("OneFragment", "selected onPause childFragmentManager - " + Fragment::class.java.getDeclaredField("mChildFragmentManager"))
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }
    companion object {
        fun newInstance(tit: String, des: Int) =
                ClassesListFragment().apply {
                    // As in AbsenceListFragment, title and dest are plain fields on the instance,
                    // not entries in an arguments Bundle.
                    title = tit
                    dest = des
                }
    }
}
