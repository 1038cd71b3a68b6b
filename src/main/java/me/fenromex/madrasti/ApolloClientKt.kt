package me.fenromex.madrasti

import com.apollographql.apollo.ApolloClient

fun getApolloClient(): ApolloClient = apolloClient
