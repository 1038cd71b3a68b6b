@file:JvmName("AbsenceListFragmentKt")

package me.fenromex.madrasti.fragments.teacher

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
