package me.fenromex.madrasti.Base

import android.support.v4.app.Fragment

/**
 * title is both the fragment tag and the back stack name (see AddFragmentHandler); backArrow says
 * whether the fragment gets a back stack entry.
 */
abstract class BaseFragment : Fragment() {
    abstract var title: String
    abstract var backArrow: Boolean

    fun add(fragment: BaseFragment) {
        AddFragmentHandler(activity!!.supportFragmentManager).add(fragment)
    }
}
