/*
 * Pushes BaseFragment screens into the main_content container. Each fragment's title serves as
 * both its tag and its back stack name. currentFragment reads the top back stack name and looks it
 * up as a tag, so the two must stay equal. The first screen is always added and stacked. Later
 * screens replace it and are stacked only when backArrow is set.
 */
package me.fenromex.madrasti.Base

import android.support.v4.app.FragmentManager
import android.util.Log
import me.fenromex.madrasti.R

class AddFragmentHandler(private val fragmentManager: FragmentManager) {


    val currentFragment: BaseFragment?
        get() {
            val hasTopFragment = fragmentManager.backStackEntryCount > 0
            if (!hasTopFragment) {
                return null
            }

            val fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name

            // The result is null when no fragment carries that tag. A fragment that is not a
            // BaseFragment makes the cast throw.
            return fragmentManager.findFragmentByTag(fragmentTag) as BaseFragment?
        }

    fun add(fragment: BaseFragment) {
        val currentFragment = currentFragment
        if (currentFragment != null) {
            if (currentFragment.title === "الاعلانات"){
                Log.d("AddFragmentHandler", "currentFragment " + currentFragment::class.java.toString())
            }
            else if (currentFragment.javaClass == fragment.javaClass) {
                Log.w("Fragment Manager", "Tried to add a fragment of the same type to the backstack. This may be done on purpose in some circumstances but generally should be avoided.")
                return
            }
        }


        // With an empty stack the first screen is always pushed, whatever its backArrow value.
        // BaseActivity finishes when popping brings the count back to 0.
        if (fragmentManager.backStackEntryCount == 0) {
            Log.d("AddFragmentHandler", "fragmentManager.count:is zero\u00ae")
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.main_content, fragment, fragment.title)
            transaction.addToBackStack(fragment.title)
            transaction.commit()
            // commit only schedules the transaction, so this count may not include it yet.
            Log.d("AddFragmentHandler", "fragmentManager.count in fragment zero: " + fragmentManager.backStackEntryCount)
        } else {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.main_content, fragment, fragment.title)
            // A screen added without backArrow replaces the visible one but leaves the stack top
            // unchanged, so pressing back skips it.
            if (fragment.backArrow) {
                transaction.addToBackStack(fragment.title)
            }
            transaction.commit()
            Log.d("AddFragmentHandler", "fragmentManager.count: " + fragmentManager.backStackEntryCount)
        }
    }

}
