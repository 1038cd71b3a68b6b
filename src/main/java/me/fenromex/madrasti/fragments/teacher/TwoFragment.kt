/*
 * Shows one chat conversation between the signed-in user and a selected user. When the view is
 * created, it loads the past messages with GetChatQuery, lets the user send new ones with
 * CreateMessageMutation, and shows live messages that arrive as local broadcasts. The history
 * callback and the broadcast receiver both add items to the one shared adapter. Each message goes
 * on the "to" side when the current user sent it and on the "from" side otherwise. newInstance
 * must set selectedChatUserId before the view is created, and the receiver registered in
 * onCreateView is removed in onDestroyView.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.CreateMessageMutation
import me.fenromex.madrasti.GetChatQuery
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.Objects.DBHelper
import me.fenromex.madrasti.R
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.apolloClient

class TwoFragment : BaseFragment() {
    /**
     * newInstance replaces this value, and it is used as the label on every ChatFromItem.
     */
    override var title = "سامر"
    override var backArrow = true

    private val CHAT_TITLE = "BOOKING_TITLE"
    private val CHAT_USER = "CHAT_USER"
    private val CHAT_SENDER = "CHAT_SENDER"
    private val CHAT_TYPE = "CHAT_TYPE"

    private val SELECT_FILE = 1
    private var REQUEST_CAMERA = 0
    var chatList: List<GetChatQuery.Chat>? = null
    var pref: SharedPreferences? = null
    var type: String? = null
    var selectedChatUserId: String? = null
    var senderUserId: String? = null
    var senderUserName: String? = null
    var imageToSend: Bitmap? = null
    var userChoosenTask: String? = null
    var ress: String? = null
    /**
     * The adapter is a field, so it outlives the view; both the history load and the receiver only
     * append to it, so items appear in the order they arrive.
     */
    val adapter = GroupAdapter<ViewHolder>()
    private var mydb: DBHelper? = null
    private var broadCastReceiver: BroadcastReceiver? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        var ctx: Context = activity as Context
        // userId is stored as a string; when none is saved, the default "-1" parses to the id -1.
        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        var recyclerView = view.findViewById(R.id.recyclyrview_chatfragment) as RecyclerView
        recyclerView.setAdapter(adapter)
        // Clearing is needed because the adapter survives view recreation; without it, the history
        // would be added a second time.
        adapter.clear()
        var main = MainActivity()
        // parseInt throws NumberFormatException if the stored userId is not numeric.
        var fromUser = Integer.parseInt(pref!!.getString("userId", "-1"))
        var fromUserName = pref!!.getString("userName", "-1")
        // selectedChatUserId must already hold a numeric string (see newInstance); if it is null,
        // the !! throws before any request is made.
        apolloClient.query(GetChatQuery.builder().fromid(Integer.parseInt(pref!!.getString("userId", "-1"))).toid(Integer.parseInt(selectedChatUserId!!)).build())
                .enqueue(object : ApolloCall.Callback<GetChatQuery.Data>() {
                    override fun onFailure(e: ApolloException) {
                        Log.d("TwoFragment", "error: " + e.toString() + " - " + e.message)
                    }

                    override fun onResponse(response: Response<GetChatQuery.Data>) {
                        Log.d("TwoFragment", "teachersList second in onCreatView - " + response.data()?.chat())
                        // chatList is null when the response carries no data; orEmpty then makes
                        // the loop add nothing.
                        chatList = response.data()?.chat()
                        for (te in chatList.orEmpty()) {
                            // The Apollo callback does not run on the UI thread, so each adapter
                            // add is posted to run there, one post per message.
                            main.runOnUiThread {
                                Log.d("TwoFragment", "fromUserName - " + fromUserName)

                                // messages sent by the current user go on the "to" side
                                if (Integer.parseInt(te.fragments().chatFragment().fromUser().id()) == fromUser) {
                                    adapter.add(ChatToItem(te.fragments().chatFragment().message(), fromUserName!!))

                                } else {

                                    // Any sender other than the current user is shown with this
                                    // fragment's title as its label.
                                    adapter.add(ChatFromItem(te.fragments().chatFragment().message(), title))
                                }


                            }
                        }
                    }
                })
        var sendBtn = view.findViewById(R.id.btnSendChat) as Button
        sendBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var inputMsg = view.findViewById(R.id.inputMsg) as EditText
                // isEmpty only checks for zero length, so text made only of spaces is still sent.
                if (TextUtils.isEmpty(inputMsg.text.toString())) {
                    inputMsg.setError("الرجاء ادخال رسالة.")
                } else {
                    // The sent text is not added to the adapter here; it appears only when a
                    // broadcast comes back with "from" equal to the current user.
                    apolloClient.mutate(CreateMessageMutation.builder().fromuser(fromUser).touser(Integer.parseInt(selectedChatUserId!!)).message(inputMsg.text.toString()).build())
                            .enqueue(object : ApolloCall.Callback<CreateMessageMutation.Data>() {
                                override fun onFailure(e: ApolloException) {
                                    Log.d("TwoFrag", "send message error: " + e.toString() + " - " + e.message)
                                }

                                override fun onResponse(response: Response<CreateMessageMutation.Data>) {
                                    Log.d("TwoFrag", "CreateMessageMutation response" + response.data())
                                    // activity is null once the fragment is detached, and then the
                                    // input is not cleared.
                                    activity?.runOnUiThread {
                                        // The input is cleared only on a response, so after a
                                        // failure the text stays and can be sent again.
                                        inputMsg.setText("")
                                    }
                                }

                            })
                }

            }
        })
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                var message = intent!!.getStringExtra("content")
                Log.d("samer", "got message from broadcast: " + message)
                var from = intent.getStringExtra("from")
                var to = intent.getStringExtra("to")
                var created_at = intent.getStringExtra("created_at")
                // A sender equal to selectedChatUserId goes on the "from" side and one equal to the
                // current user on the "to" side; messages of other users are not shown here.
                if (from == selectedChatUserId) {
                    adapter.add(ChatFromItem(message, this@TwoFragment.title))
                    Log.d("TwoFragment", "from == selectedChatUserId")
                } else if (from == fromUser.toString()) {
                    adapter.add(ChatToItem(message, fromUserName!!))
                    Log.d("TwoFragment", "from != selectedChatUserId")
                }
            }
        }
        // Registration is tied to the view's lifetime, and onDestroyView undoes it.
        LocalBroadcastManager.getInstance(ctx)
                .registerReceiver(broadCastReceiver!!, IntentFilter("recived-notifiction-chat"))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // broadCastReceiver was set in onCreateView; unregistering stops late broadcasts from
        // adding to the adapter after the view is gone.
        LocalBroadcastManager.getInstance(activity as Context).unregisterReceiver(broadCastReceiver!!)
    }

    companion object {
        /**
         * The values are set as plain fields on the new instance, and onCreateView reads
         * selectedChatUserId from that field.
         */
        fun newInstance(id: String, title: String): TwoFragment {
            var twoFragment: TwoFragment = TwoFragment()
            twoFragment.title = title
            twoFragment.selectedChatUserId = id
            return twoFragment
        }
    }

}
