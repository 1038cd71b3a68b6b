package me.fenromex.madrasti.fragments

import android.content.Context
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

import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.GetSchoolAnocumentsQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * Lists the announcements of a school.
 * Use the [AdsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AdsFragment : BaseFragment() {

    /**
     * The default returns true, so an implementer that does not override it reports every back
     * press as handled.
     */
    interface BackButtonSupportFragment {
        fun onBackPressed() : Boolean {
            return true
        }
    }

    override var title: String = "الاعلانات"
    override var backArrow: Boolean = false


    var anoucmentList: List<GetSchoolAnocumentsQuery.Announcement>? = null

    val adapter = GroupAdapter<ViewHolder>()

    /**
     * Stays -1 until onCreate reads it from the arguments newInstance sets; the announcements query
     * sends this value as the school id.
     */
    var school: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { school = it.getInt("school") }
    }

    companion object {
        /**
         * Keeps school in the new instance's arguments, so the query in onCreateView uses this id
         * also when Android recreates the fragment.
         */
        fun newInstance(school: Int): AdsFragment {
            val fragment = AdsFragment()
            fragment.arguments = Bundle().apply { putInt("school", school) }
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_ads, container, false)

        val context = activity as Context

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclyrview_adsfragment)

        recyclerView.adapter = adapter

        // The adapter outlives the view, so clearing it stops a rebuilt view from showing earlier
        // announcements twice.
        adapter.clear()
        var main = MainActivity()
        apolloClient.query(GetSchoolAnocumentsQuery.builder().id(school).build()).enqueue(object : ApolloCall.Callback<GetSchoolAnocumentsQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                // Oops! Something went wrong while making our request. Add your own log lines and/or error handling if required.
                Log.d("AdsFragment", e.toString() + " - " + e.message)
            }

            override fun onResponse(response: Response<GetSchoolAnocumentsQuery.Data>) {
                Log.d("AdsFragment", "teachersList second in onCreatView - " + response.data()?.announcements())
                anoucmentList = response.data()?.announcements()
                var i = 0
                // Each item is added through runOnUiThread because the adapter is changed from the
                // query callback.
                anoucmentList?.forEach { te ->
                    main.runOnUiThread(object : Runnable{
                        override fun run() {


                            // i counts inside the posted runnables, which run in order, so item 0
                            // gets "#567845", item 1 "#567356", item 2 "#567845" again.
                            if (i % 2 == 0)
                                adapter.add(AdItem(te, "#567845"))
                            else
                                adapter.add(AdItem(te, "#567356"))

                            i++

                        }
                    })
                }
            }

        })
        return view
    }

}
