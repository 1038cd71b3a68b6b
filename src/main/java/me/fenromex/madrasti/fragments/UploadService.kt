package me.fenromex.madrasti.fragments

import android.util.Log

import java.util.ArrayList

import me.fenromex.madrasti.Objects.HomeworkImage
import me.fenromex.madrasti.serverUrl

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Posts homework images together with a createHomework GraphQL mutation in one multipart form
 * request.
 */
class UploadService(client: OkHttpClient) {

    companion object {
        private val MEDIA_TYPE_JPG = MediaType.parse("image/jpg")
    }
    internal var client: OkHttpClient = client

    /**
     * homeworksLiteral is pasted verbatim into the mutation text, so it must already be a valid
     * GraphQL literal for homeworks. The returned Call lets the caller cancel the upload.
     */
    fun uploadImage(images: ArrayList<HomeworkImage>, homeworksLiteral: String, callback: Callback):Call {

        // Create a new HTTP client
        val client = OkHttpClient()
        Log.d("gg", "uploadImage dd: $homeworksLiteral" )

        // Create the request body with Multipart form data

        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("query","mutation {createHomework(input:{homeworks:" + homeworksLiteral + "}){ad}}")

        for (item in images) {
            // Each image becomes a part named by its id, with filename id.png and content type
            // image/jpg. img must be non-null.
            body.addFormDataPart(item.id.toString(), item.id.toString() + ".png", RequestBody.create(MEDIA_TYPE_JPG, item.img!!))
        }

        val requestBody = body.build()

        // Create the request
        val request = Request.Builder()
                .url(serverUrl("https://api.example/api/v1/"))
                .post(requestBody)
                .build()

        // Enqueue the request; the callback receives the response
        val call = client.newCall(request)
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(callback)
        return call
    }

}
