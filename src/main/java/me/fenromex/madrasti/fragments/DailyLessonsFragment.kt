/*
 * Shows a class's daily timetable as a list. newInstance stores the class id in the arguments,
 * onCreate copies it into cls, and onCreateView attaches a Groupie adapter and sends an Apollo
 * query for that id. The response arrives in a callback, where each returned day becomes a
 * DailyLessonItem added to the shared adapter through runOnUiThread, with alternating color
 * strings. The query uses the real id only if newInstance ran before onCreate and onCreateView;
 * otherwise it is sent with -1.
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
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.GetStudentsDailyLessonsQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient

/**
 * Bundle key under which newInstance stores the class id and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DailyLessonsFragment() : BaseFragment() {
    override var title: String="الجدول اليومي"
    override  var backArrow: Boolean = false
    /**
     * The adapter lives on the fragment, not the view, so it outlasts view recreation.
     * onCreateView therefore clears it before each new query.
     */
    val adapter = GroupAdapter<ViewHolder>()

    /**
     * Class id sent as the query's id. It stays -1 unless onCreate reads it from the arguments
     * newInstance sets.
     */
    var cls =-1

    interface BackButtonSupportFragment {
        fun onBackPressed() = true
    }

    companion object {
        fun newInstance(clas:Int) : DailyLessonsFragment{
            val fragemnt = DailyLessonsFragment()
            fragemnt.arguments = Bundle().apply { putInt(ARG_PARAM1, clas) }
            return fragemnt
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so arguments without this key give cls 0
        // rather than -1.
        arguments?.let { cls = it.getInt(ARG_PARAM1) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =inflater.inflate(R.layout.fragment_dailylessons, container, false)
        view.findViewById<RecyclerView>(R.id.recyclyrview_dailylessonsfragment).adapter=adapter
        // Without this clear, recreating the view would append a second copy of every day to rows
        // kept from the earlier query.
        adapter.clear()
        val main = MainActivity()
        apolloClient.query(GetStudentsDailyLessonsQuery.builder().id(cls).build())
            .enqueue(object : ApolloCall.Callback<GetStudentsDailyLessonsQuery.Data>() {
                override fun onFailure(e: ApolloException) {
                    Log.d("AbsenceFragment", "${e.toString()} - ${e.message}")
                }
                override fun onResponse(response: Response<GetStudentsDailyLessonsQuery.Data>) {
                    // i counts rows in the order their adds run on the UI thread. Rows 0, 2 and 4
                    // get the first color string; rows 1 and 3 get the second.
                    var i = 0
                    // A response with no data or no lesson list adds nothing. onFailure only logs,
                    // leaving the list empty.
                    response.data()?.dailylessons()?.forEach { te ->
                        main.runOnUiThread {
                            // alternate row colors
                            if (i %2==0)
                                adapter.add(DailyLessonItem(te, "#567845"))
                            else
                                adapter.add(DailyLessonItem(te, "#567356"))
                            i++
                        }
                    }
                }
            })
        // The view is returned before the query finishes. Rows appear later, as the callback adds
        // them to the adapter.
        return view
    }

}
