/*
 * Shows a student's homework list. newInstance stores an id in the arguments, onCreate copies it
 * into cls, and onCreateView inflates the layout, binds the shared Groupie adapter and sends
 * GetStudentsHomeworksQuery with that id. The Apollo callback saves the result in homeworksList
 * and queues one HomeworkItem per entry through runOnUiThread, alternating two colours. A failed
 * call is only logged, and no rows are added.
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

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.GetStudentsHomeworksQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.apolloClient

/**
 * Bundle key under which newInstance stores the id and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 *
 */
class HomeworksFragment : BaseFragment() {

    /**
     * An implementer that does not override onBackPressed reports true.
     */
    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean {
            return true
        }
    }

    override var title: String = "الواجب البيتي"
    override var backArrow: Boolean = false
    /**
     * Default for the query id until onCreate reads it from the arguments newInstance sets.
     */
    var cls=-1
    var pref: SharedPreferences? = null
    val adapter = GroupAdapter<ViewHolder>()
    var  homeworksList: List<GetStudentsHomeworksQuery.Homework>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but lack the key, getInt gives 0, so cls becomes 0; with no arguments
        // at all cls keeps -1.
        arguments?.let { cls = it.getInt(ARG_PARAM1) }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_homeworks, container, false)
        val recyclerView_chat = view.findViewById<RecyclerView>(R.id.recyclyrview_homeworksfragment)
        recyclerView_chat.adapter = adapter
        // The adapter is a field that outlives the view, so clearing it drops rows from an earlier
        // view before this query refills it.
        adapter.clear()
        // activity!! requires the fragment to be attached at this point and throws otherwise.
        pref = activity!!.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val main = MainActivity()

        apolloClient.query(GetStudentsHomeworksQuery.builder().id(cls).build()).enqueue(object: ApolloCall.Callback<GetStudentsHomeworksQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Log.d("AbsenceFragment", e.toString()+" - "+e.message)
            }
            override fun onResponse(response: Response<GetStudentsHomeworksQuery.Data>) {
                Log.d("AbsenceFragment"," ${response.data()?.homeworks()}")
                // If the response carries no data or no homework list, no items are added.
                homeworksList = response.data()?.homeworks()

                // create the item list
                var i = 0
                // Each entry is posted as its own runnable, and the shared counter only chooses
                // its colour.
                homeworksList?.forEach { te ->

                    main.runOnUiThread {

                        // Even counts take the first colour and odd counts the second, so entries
                        // at positions 0, 1 and 2 get #567845, #567356 and #567845.
                        if (i % 2 == 0)
                            adapter.add(HomeworkItem(te, "#567845",activity ?: return@runOnUiThread))
                        else
                            adapter.add(HomeworkItem(te, "#567356",activity ?: return@runOnUiThread))

                        // The counter does not advance when activity is null, because the return
                        // above leaves the lambda first, so the next entry gets the same colour.
                        i++
                    }

                }



            }
        })



        return view
    }

    companion object {

        /**
         * Builds the fragment with its id already in the arguments, so the id reaches the query;
         * newInstance(12) makes onCreate set cls to 12.
         */
        fun newInstance(cls: Int): HomeworksFragment {
            val fragment = HomeworksFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_PARAM1, cls) }
            return fragment
        }

    }

}
