/*
 * Shows a one-to-one chat between the signed-in user, whose id and name are read from the "MyPref"
 * preferences, and a partner whose id and title come from the fragment arguments. onCreateView
 * loads the history with GetChatQuery and adds each message to the shared adapter: as ChatToItem
 * when its sender is the user, otherwise as ChatFromItem. The send button runs
 * CreateMessageMutation, and its callback only clears the input, so after the history load new
 * rows come only from the local broadcast receiver. The receiver registered in onCreateView is
 * removed in onDestroyView, so the two calls must stay paired.
 */
package me.fenromex.madrasti.fragments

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
import me.fenromex.madrasti.Base.BaseFragment
import me.fenromex.madrasti.Objects.DBHelper
import me.fenromex.madrasti.R
import me.fenromex.madrasti.apolloClient

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TwoFragment : BaseFragment() {


    /**
     * Overwritten by newInstance and again from the arguments in onCreateView, and used as the
     * sender label on the partner's messages.
     */
    override var title: String= "احمد"
    override var backArrow: Boolean = true
    private val CHAT_TITLE = "BOOKING_TITLE"
    private val CHAT_USER = "CHAT_USER"
    private val CHAT_SENDER = "CHAT_SENDER"
    private val CHAT_TYPE = "CHAT_TYPE"
    private val SELECT_FILE = 1
    private var REQUEST_CAMERA = 0
    private lateinit var mydb: DBHelper
    var userChoosenTask: String?=null
    var imageToSend: Bitmap? = null


    companion object {
        /**
         * selectedChatUserId must be a numeric string, because it is parsed with toInt() when the
         * view is built and on every send. Any other value throws NumberFormatException. Both are
         * kept in the arguments too, so a fragment Android recreates reads them back in
         * onCreateView.
         */
        fun newInstance(id: String, title: String ): TwoFragment {
            val fragment = TwoFragment()
            fragment.apply {
                this.title = title
                this.selectedChatUserId = id
                arguments = Bundle().apply { putString(CHAT_USER, id); putString(CHAT_TITLE, title) }
            }

            return fragment
        }
    }

    var pref: SharedPreferences? = null
    var selectedChatUserId: String? = null
    var senderUserId: String? = null
    var senderUserName: String? = null
    var type: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_message, container, false)
        // Reading the arguments again gives a recreated fragment, whose fields start at their
        // defaults, the same partner id and title.
        arguments?.let { selectedChatUserId = it.getString(CHAT_USER); title = it.getString(CHAT_TITLE) }

        val context: Context = activity as Context
        this.pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

        val chatRecyclerView = view.findViewById<RecyclerView>(R.id.recyclyrview_chatfragment)
        chatRecyclerView.adapter = adapter

        // The adapter is a field that outlives the view, so clearing it keeps the history from
        // being added twice when onCreateView runs again for the same instance.
        adapter.clear()

        var main: MainActivity = MainActivity()
        // With no stored id the default "-1" parses to -1 rather than throwing, but a stored id
        // that is not numeric throws NumberFormatException.
        val fromUser = (pref!!.getString("userId", "-1")).toInt()
        val fromUserName = pref!!.getString("userName", "-1")


        apolloClient.query(GetChatQuery.builder().fromid((pref!!.getString("userId", "-1")).toInt()).toid(selectedChatUserId!!.toInt()).build()).enqueue(object : ApolloCall.Callback<GetChatQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Log.d("TwoFragment","error: " + e.toString() + " - " + e.message)
            }

            override fun onResponse(response: Response<GetChatQuery.Data>) {
                Log.d("TwoFragment","teachersList second in onCreatView - " + response.data()?.chat());
                // A response without data leaves chatList null, so the loop below adds nothing.
                chatList = response.data()?.chat()

                chatList?.forEach { te ->
                    main.runOnUiThread(object : Runnable {

                        // Each add is posted to the UI thread because the adapter drives the
                        // RecyclerView.
                        override fun run() {
                            Log.d("TwoFragment","fromUserName - " + fromUserName)
                            // Example: if the stored userId is "7", a message whose fromUser id is
                            // "7" becomes ChatToItem with the user's name, and one from "12"
                            // becomes ChatFromItem with the chat title.
                            if(te.fragments().chatFragment().fromUser().id().toInt() == fromUser) {
                                adapter.add(ChatToItem(te.fragments().chatFragment().message(), fromUserName!!))
                            }else {
                                adapter.add(ChatFromItem(te.fragments().chatFragment().message(), title))
                            }
                        }
                    })
                }
            }

        })
        var sendBtn  = view.findViewById<Button>(R.id.btnSendChat)
        //send msg
        sendBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var msgText = view.findViewById<EditText>(R.id.inputMsg)
                // Empty input only shows the error and sends nothing. Whitespace-only text is not
                // empty, so it is sent.
                if (TextUtils.isEmpty(msgText.text.toString())) {
                    msgText.error = "الرجاء ادخال رسالة."
                }else {
                    apolloClient.mutate(CreateMessageMutation.builder().fromuser(fromUser).touser(selectedChatUserId!!.toInt()).message(msgText.text.toString()).build()).enqueue(object : ApolloCall.Callback<CreateMessageMutation.Data>() {
                        override fun onFailure(e: ApolloException) {
                            Log.d("TwoFrag","send message error: " + e.toString() + " - " + e.message)
                        }

                        override fun onResponse(response: Response<CreateMessageMutation.Data>) {
                            Log.d("TwoFrag","CreateMessageMutation response" + response.data())
                            // If the fragment is no longer attached when the response arrives,
                            // activity is null and the input is not cleared.
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    msgText.setText("")
                                }
                            })

                        } })
                }

            }

        } )


        // Handles "recived-notifiction-chat" broadcasts, reading the "content", "from" and "to"
        // extras. A message from the open chat's partner is shown as incoming, and one sent to
        // the partner as the user's own message; messages of other chats are not shown.
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                val message =  intent!!.getStringExtra("content")
                Log.d("ahmed","got message from broadcast: " + message)
                val from = intent.getStringExtra("from")
                val to = intent.getStringExtra("to")
                intent.getStringExtra("created_at")

                // This is plain string equality, so the "from" extra must be written exactly like
                // the stored id: "12" matches, but "012" or " 12" does not.
                if(from == selectedChatUserId) {
                    adapter.add(ChatFromItem(message, title))
                    Log.d("TwoFragment","from == selectedChatUserId")
                }else if (to == selectedChatUserId) {
                    adapter.add(ChatToItem(message, fromUserName!!))
                    Log.d("TwoFragment","from != selectedChatUserId")
                }
            }
        }

        // The action string must match the sender's exactly. Through LocalBroadcastManager only
        // senders in this process reach the receiver. onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastReceiver!!,
                IntentFilter("recived-notifiction-chat")
        )


        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the receiver created in onCreateView. Without this call it would keep adding rows
        // to the adapter after the view is gone.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadCastReceiver!!)
    }

    private var broadCastReceiver: BroadcastReceiver? = null
    var ress: String? = null
    var chatList: List<GetChatQuery.Chat>? = null
    /**
     * Shared by the history callback, the broadcast receiver and each RecyclerView this fragment
     * inflates.
     */
    val adapter = GroupAdapter<ViewHolder>()


}
