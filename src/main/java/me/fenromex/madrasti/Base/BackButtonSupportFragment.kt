package me.fenromex.madrasti.Base

/**
 * Lets the top fragment consume a back press before BaseActivity pops the back stack.
 */
interface BackButtonSupportFragment {
    /**
     * @return `true` if the Fragment is able to handle the back button; `false` otherwise.
     */
    fun onBackPressed(): Boolean
}
