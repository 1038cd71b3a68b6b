/*
 * Shows the exam timetable for one class id. newInstance puts the id in the arguments, onCreate
 * copies it into cls, and onCreateView inflates the daily-lessons layout, attaches the fragment's
 * GroupAdapter and sends GetExamsQuery with cls. Each returned exam is added as an ExamItem
 * through runOnUiThread, and errors are only logged.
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
import me.fenromex.madrasti.GetExamsQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient
import me.fenromex.madrasti.Base.BaseFragment

/**
 * A simple [Fragment] subclass.
 *
 */
class ExamsFragment : BaseFragment() {

    override var title = "جدول الامتحانات"
    override var backArrow = false

    companion object {
        /**
         * Create instances through this factory: cls stays -1 until onCreate reads it from the
         * arguments set here, and it becomes the id sent with GetExamsQuery.
         */
        fun newInstance(cls: Int) =
            ExamsFragment().apply {
                arguments = Bundle().apply { putInt(ARG_PARAM1, cls) }
            }
    }

    /**
     * Nested interface whose onBackPressed returns true by default; ExamsFragment does not
     * implement it.
     */
    interface BackButtonSupportFragment {
        fun onBackPressed(): Boolean {
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was built without newInstance, cls stays -1 and is sent as the query id
        // unchanged.
        arguments?.let { cls = it.getInt(ARG_PARAM1) }
    }

    /**
     * The adapter lives as long as the fragment, not the view, and every onCreateView call
     * reattaches and clears it.
     */
    val adapter = GroupAdapter<ViewHolder>()

    var cls: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dailylessons, container, false)
        view.apply {
            var recyclerView: RecyclerView = findViewById(R.id.recyclyrview_dailylessonsfragment)
            recyclerView.adapter = adapter
            // Clearing before the new query starts means a recreated view begins from an empty
            // list rather than from rows added for an earlier view.
            adapter.clear()
            val main: MainActivity = MainActivity()
            apolloClient.query(
                GetExamsQuery.builder()
                    .id(cls)
                    .build()
            ).enqueue(object : ApolloCall.Callback<GetExamsQuery.Data>() {
                private val TAG = "AbsenceFragment"

                override fun onResponse(response: Response<GetExamsQuery.Data>) {
                    var i = 0
                    // A null data or exams result adds no rows. Each exam is posted as a separate
                    // Runnable, so rows appear in the order the runnables run.
                    response.data()?.exams()?.forEach { te ->
                        main.runOnUiThread(object : Runnable {
                            override fun run() {

                                if (i % 2 == 0) {
                                    adapter.add(ExamItem(te))
                                } else {
                                    adapter.add(ExamItem(te))
                                }
                                i = i + 1
                            }
                        })
                    }
                }

                // Only the exception text and message are logged under the tag above; nothing is
                // shown to the user.
                override fun onFailure(e: ApolloException) {
                    Log.d(TAG, e.toString() + " - " + e.message)
                }
            })
        }
        return view
    }

}
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
