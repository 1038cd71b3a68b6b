/*
 * Holds the process-wide GraphQL client and its date handling: a shared date format validates DATE
 * values, and one OkHttp client backs an Apollo client whose endpoint passes through serverUrl.
 * Every query made with apolloClient gets DATE scalars as plain strings.
 */
package me.fenromex.madrasti

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.response.CustomTypeAdapter
import com.apollographql.apollo.response.CustomTypeValue
import java.text.ParseException
import java.text.SimpleDateFormat
import me.fenromex.madrasti.type.CustomType
import okhttp3.OkHttpClient

var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
var dateCustomTypeAdapter = object : CustomTypeAdapter<String> {
    // Parses only to check the value; the original text is returned unchanged, and a value such as
    // "abc" fails as a RuntimeException.
    override fun decode(value: CustomTypeValue<*>): String {
        try {
            // The lock is needed because this one SimpleDateFormat instance is shared, and
            // SimpleDateFormat is not thread-safe.
            synchronized(simpleDateFormat) { simpleDateFormat.parse(value.value.toString()) }
        } catch (e: ParseException) {
            throw RuntimeException(e)
        }

        return value.value.toString()
    }

    override fun encode(value: String): CustomTypeValue<*> {
        return CustomTypeValue.GraphQLString(value)
    }
}

/**
 * The JVM system property madrasti.server (e.g. http://127.0.0.1:8080) takes the place of the
 * scheme and host of the app's server URLs; unset, they stay as given.
 */
fun serverUrl(url: String): String =
    System.getProperty("madrasti.server")?.let { url.replaceFirst(Regex("^https://[^/]+"), it) } ?: url

var okhttpClient = OkHttpClient.Builder().build()
var apolloClient = ApolloClient.builder().serverUrl(serverUrl("https://school.example/api/v1/")).okHttpClient(okhttpClient).addCustomTypeAdapter(CustomType.DATE, dateCustomTypeAdapter).build()
