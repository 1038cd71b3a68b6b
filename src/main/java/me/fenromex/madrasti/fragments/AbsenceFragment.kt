/*
 * Shows one student's absences as a list fetched over GraphQL. newInstance puts the student ID in
 * the arguments under "sid", and onCreate copies it into sid. That means onCreateView must run
 * after onCreate, because the query reads sid. onCreateView attaches the fragment's single adapter
 * to the RecyclerView, empties it, and sends the absences query. The response callback wraps each
 * absence in an AbsenceItem and adds it on the UI thread. A failure is only logged, so the list
 * stays empty.
 */
package me.fenromex.madrasti.fragments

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
import me.fenromex.madrasti.GetStudentsAbscenQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient
import me.fenromex.madrasti.Base.BaseFragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AbsenceFragment : BaseFragment() {
    override var title: String = "الغيابات"
    override var backArrow : Boolean = false
    interface BackButtonSupportFragment {
        /**
         * The default implementation reports the back press as handled by returning true.
         */
        fun onBackPressed(): Boolean {
            return true
        }
    }

    var absencesList: List<GetStudentsAbscenQuery.Absence>? = null
    /**
     * Stays -1 unless onCreate reads it from the arguments newInstance sets, and the query sends
     * whatever value sid holds when the view is created.
     */
    var sid: Int = -1
    /**
     * One adapter lives as long as the fragment, so it outlives each view created by onCreateView.
     */
    val adapter = GroupAdapter<ViewHolder>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but lack "sid", Bundle.getInt returns 0, not -1.
        arguments?.let { sid = it.getInt("sid") }
    }
    companion object {
        fun newInstance(sid: Int): AbsenceFragment {
            return AbsenceFragment().apply {
                arguments = Bundle().apply { putInt("sid", sid) }
            }
        }
    }
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle? ): View? {
        val view = inflater.inflate(R.layout.fragment_absence, container, false)
        val rv = view.findViewById<RecyclerView>(R.id.recyclyrview_absencefragment)
        rv.adapter = adapter
        // Clearing keeps rows from an earlier view from being shown again next to the new results.
        adapter.clear()
        var main : MainActivity = MainActivity()
        apolloClient.query(GetStudentsAbscenQuery.builder().id(sid).build()).enqueue(object : ApolloCall.Callback<GetStudentsAbscenQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Log.d("AbsenceFragment", e.toString() + " - " + e.message)
            }
            override fun onResponse(response: Response<GetStudentsAbscenQuery.Data>) {
                Log.d("AbsenceFragment", " "+response.data()?.absences())
                // This is null when the response carries no data, and the loop below then adds
                // nothing.
                absencesList = response.data()?.absences()
                // i advances inside each posted UI block, so the rows alternate colour in the
                // order the blocks run. For example, items 0 and 2 get "#567845" and item 1 gets
                // "#567356".
                var i = 0
                absencesList?.forEach {
                    main.runOnUiThread {
                        if (i % 2 == 0)
                            adapter.add(AbsenceItem(it,"#567845"))
                        else
                            adapter.add(AbsenceItem(it,"#567356"))
                        i++
                    }
                }
            }
        })
        return view
    }
}
