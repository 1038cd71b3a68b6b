/*
 * Shows one student's degrees in a list. newInstance stores the student id in the arguments,
 * onCreate copies it into sid, and onCreateView inflates the layout, attaches the fragment's
 * GroupAdapter to the RecyclerView and sends GetStudentsDegreesQuery with that id. The Apollo
 * callback then posts one DegreeItem per returned degree through runOnUiThread, alternating
 * between two colour strings. Failures are only logged.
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
import me.fenromex.madrasti.GetStudentsDegreesQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient
import me.fenromex.madrasti.Base.BaseFragment

/**
 * A simple [Fragment] subclass.
 *
 */
class DegreesFragment :  BaseFragment() {
    override var title = "الدرجات"
    override var backArrow = false

    companion object {
        /**
         * Create instances through this factory: sid stays -1 until onCreate reads it from the
         * arguments set here, and it becomes the id sent with GetStudentsDegreesQuery.
         */
        fun newInstance(sid: Int) =
            DegreesFragment().apply {
                arguments = Bundle().apply { putInt(ARG_PARAM1, sid) }
            }
    }

    /**
     * Nested interface whose onBackPressed returns true by default; DegreesFragment itself does
     * not implement it.
     */
    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean {
            return true
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, sid keeps its initial -1, and that value is sent as the query id.
        arguments?.let { sid = it.getInt(ARG_PARAM1) }
    }

    /**
     * The adapter is created once per fragment instance, so it outlives any view that onCreateView
     * inflates; that is why onCreateView clears it before querying.
     */
    val adapter=GroupAdapter<ViewHolder>()

    var sid: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_degrees, container, false)
        view.apply {
            var recyclerView: RecyclerView = findViewById(R.id.recyclyrview_degreesfragment)
            recyclerView.adapter = adapter
            adapter.clear()
            val main: MainActivity = MainActivity()
            apolloClient.query(GetStudentsDegreesQuery.builder()
                .id(sid)
                .build()).enqueue(object : ApolloCall.Callback<GetStudentsDegreesQuery.Data>() {
                private val TAG = "AbsenceFragment"
                override fun onResponse(response: Response<GetStudentsDegreesQuery.Data>) {
                    Log.d(TAG, " "+response.data()?.degrees())
                    var i = 0
                    // If data or degrees is null, nothing is added and the list stays empty. Each
                    // degree gets its own Runnable, and i is read and advanced inside run, so
                    // colours alternate in the order the runnables execute: first #567845, then
                    // #567356, then #567845 again.
                    response.data()?.degrees()?.forEach { te ->
                        main.runOnUiThread(object: Runnable {
                            override fun run() {
                                if (i % 2 == 0) {
                                    adapter.add(DegreeItem(te, "#567845"))
                                } else {
                                    adapter.add(DegreeItem(te, "#567356"))
                                }
                                i=i+1
                            }
                        })
                    }
                }

                // Network and parse errors reach only the log, and the list stays as it is.
                override fun onFailure(e: ApolloException) {
                    Log.d(TAG, e.toString()+" - "+e.message)
                }
            })
        }
        return view
    }

}
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
