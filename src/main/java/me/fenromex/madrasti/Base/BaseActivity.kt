/*
 * Hosts the fragment screens and keeps the drawer toggle in step with the back stack. onCreate
 * builds the AddFragmentHandler and registers a back stack listener, and subclasses push screens
 * through add. Each stack change and each drawer open or close reruns syncDrawerToggleState. That
 * method keeps the drawer icon for the listed top-level titles and shows a back arrow that pops
 * the stack otherwise. A back press first closes the right drawer, then goes to the top fragment,
 * then pops the stack, and finishes once the stack is empty.
 */
package me.fenromex.madrasti.Base

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentManager.OnBackStackChangedListener
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View

abstract class BaseActivity : AppCompatActivity() {

    private var fragmentManager: FragmentManager? = null
    private var fragmentHandler: AddFragmentHandler? = null
    private var drawerListener: DrawerLayout.DrawerListener? = null
    var pref: SharedPreferences? = null


    /**
     * Subclasses must set drawer before onResume, which dereferences it with !!.
     */
    protected abstract val drawerToggle: ActionBarDrawerToggle?
    protected abstract var drawer: DrawerLayout?

    internal var backStackListener: OnBackStackChangedListener = OnBackStackChangedListener { onBackStackChangedEvent() }

    private fun onBackStackChangedEvent() {
        syncDrawerToggleState()
    }
    internal val navigationBackPressListener: View.OnClickListener = View.OnClickListener {
        fragmentManager!!.popBackStack()
    }

    private fun syncDrawerToggleState() {
        val toggle = drawerToggle ?: return
        // With 0 or 1 entries the drawer icon always shows. With 2 entries and a top name outside
        // the list, the back arrow shows instead.
        if (fragmentManager!!.backStackEntryCount > 1) {
            Log.d("BaseActivity","backstack name: " + fragmentManager!!.getBackStackEntryAt(fragmentManager!!.backStackEntryCount-1).name)
            when (fragmentManager!!.getBackStackEntryAt(fragmentManager!!.backStackEntryCount-1).name){
                "الغيابات", "الحسابات المالية","المحادثة", "جدول الامتحانات",
                "الجدول اليومي","الواجب البيتي", "الاعلانات", "الدرجات"
                -> {
                    toggle.isDrawerIndicatorEnabled = true
                }
                else -> {
                    Log.d("BaseActivity","backstack name: " + "here ads")


                    toggle.isDrawerIndicatorEnabled = false
                    // Clicking the arrow pops the stack, which fires backStackListener and reruns
                    // this check for the new top.
                    toggle.toolbarNavigationClickListener = navigationBackPressListener
                }
            }


        } else {
            toggle.isDrawerIndicatorEnabled = true
            toggle.toolbarNavigationClickListener = toggle.toolbarNavigationClickListener
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // fragmentManager must be set here before any use, because the listeners, add and
        // onBackPressed all dereference it with !!.
        fragmentManager = supportFragmentManager
        if (fragmentManager == null) return
        fragmentHandler = AddFragmentHandler(fragmentManager!!)
        fragmentManager!!.addOnBackStackChangedListener(backStackListener)
        pref = applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    }


    override fun onResume() {
        super.onResume()
        // A new listener is attached on each resume and kept in drawerListener, so that onPause
        // can detach it. It is therefore active only while the activity is resumed.
        drawer!!.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                syncDrawerToggleState()
            }

            override fun onDrawerClosed(drawerView: View) {
                syncDrawerToggleState()
            }

            override fun onDrawerStateChanged(newState: Int) {}
        }.also { drawerListener = it })

    }

    override fun onPause() {
        super.onPause()
        drawerListener?.let { drawer?.removeDrawerListener(it) }
    }
    override fun onDestroy() {
        // The listener is removed before the manager reference is cleared, so the manager no
        // longer calls back into this activity.
        fragmentManager!!.removeOnBackStackChangedListener(backStackListener)
        fragmentManager = null
        super.onDestroy()
    }
    protected fun add(fragment: BaseFragment) {

        fragmentHandler!!.add(fragment)
    }


    override fun onBackPressed() {
        if (sendBackPressToDrawer()) {
            return
        }
        if (sendBackPressToFragmentOnTop()) {
            return
        }
        super.onBackPressed()
        // For example, with one entry the default handling pops it, the count drops to 0, and the
        // activity finishes rather than showing an empty container.
        if (fragmentManager!!.backStackEntryCount == 0) {
            finish()
        }

    }

    private fun sendBackPressToDrawer(): Boolean {
        val drawer = drawer
        // The drawer is treated as opening from the right edge, for both the check and the close.
        if (drawer != null && drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT)
            return true
        }

        return false
    }

    private fun sendBackPressToFragmentOnTop(): Boolean {
        val fragmentOnTop = fragmentHandler!!.currentFragment ?: return false
        // Fragments that don't implement BackButtonSupportFragment never intercept a back press.
        return if (fragmentOnTop !is BackButtonSupportFragment) {
            false
        } else fragmentOnTop.onBackPressed()

    }
}
