@file:JvmName("ChatUsersListFragmentKt")

package me.fenromex.madrasti.fragments

/**
 * Private to this file, so the same names elsewhere do not clash.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
