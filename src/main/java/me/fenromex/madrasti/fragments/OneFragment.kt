/*
 * Lists the teachers for a given id and opens a chat screen for the one tapped. newInstance stores
 * the id under "cls", and onCreateView reads it, binds the shared adapter and sends
 * GetTeacherChatQuery. The callback stores teachersList and queues one TeacherItem per entry
 * through runOnUiThread, alternating two colours. The click listener registered afterwards casts
 * each tapped row to TeacherItem and passes that teacher's id and name to TwoFragment, while
 * failures are only logged.
 */
package me.fenromex.madrasti.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.GetTeacherChatQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.R
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.apolloClient

class OneFragment : BaseFragment()  {

    /**
     * Kept across view recreation, which is why onCreateView clears it before querying.
     */
    val adapter = GroupAdapter<ViewHolder>()
    override var title: String = "المحادثة"
    override var backArrow: Boolean = false

    /**
     * Default for the query id until onCreateView reads it from the arguments newInstance sets.
     */
    var cls=-1

    var teachersList: List<GetTeacherChatQuery.Teacherssubject>? = null

    private val BASE_URL = "http://192.168.1.55:8000/graphql/"

    private var client: ApolloClient? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_chat_users_list, container, false)
        // The id is read here rather than in onCreate, under the key "cls"; with no arguments cls
        // stays -1.
        arguments?.let { cls = it.getInt("cls") }
        val context = activity as Context
        val recyclerView_chat = view.findViewById<RecyclerView>(R.id.recyclyrview_onefragment)
        recyclerView_chat.adapter = adapter
        // Removes rows left from an earlier view so a recreated view does not show them twice.
        adapter.clear()
        val main = MainActivity()

        // The query runs asynchronously, so onCreateView returns the view before any rows exist.
        apolloClient.query(GetTeacherChatQuery.builder().id(cls).build()).enqueue(object: ApolloCall.Callback<GetTeacherChatQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Log.d("OneFragment", e.toString()+" - "+e.message)

            }

            override fun onResponse(response: Response<GetTeacherChatQuery.Data>) {
                Log.d("OneFragment", "onresponse succ ${response.data()?.teacherssubjects()}")

                // A missing data object or teacher list leaves these null, and no row is added.
                val teachersListSize = response.data()?.teacherssubjects()?.size
                teachersList = response.data()?.teacherssubjects()



                Log.d("OneFragment", "teachersList second in onCreatView" +
                        " - ${response.data()}")

                var i = 0
                teachersList?.forEach { te ->

                    main.runOnUiThread {
                                // Even counts take #567845 and odd counts #567356, so the third
                                // teacher (i = 2) gets the same colour as the first.
                                if (i % 2 == 0)
                                    adapter.add(TeacherItem(te, "#567845"))
                                else
                                    adapter.add(TeacherItem(te, "#567356"))

                                i++
                    }

                }

            }
        })
        // Rows the callback adds later also respond, since the listener is set on the adapter
        // rather than on each item.
        adapter.setOnItemClickListener { item, view ->
            val userItem = item as TeacherItem
            Log.d("OneFragment", "selected user - ${userItem.user.teacher().name()}")

            // add comes from BaseFragment and receives a TwoFragment built from the tapped
            // teacher's id and name.
            add(TwoFragment.newInstance(userItem.user.teacher().id(),userItem.user.teacher().name()))
        }
        return view

    }


    companion object {

        /**
         * newInstance(5) stores 5 under "cls", so the query asks for id 5.
         */
        fun newInstance(cls: Int): OneFragment {
            val fragment = OneFragment()
            fragment.arguments = Bundle().apply { putInt("cls", cls) }
            return fragment
        }

    }
}
