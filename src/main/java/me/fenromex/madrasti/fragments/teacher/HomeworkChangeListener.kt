/*
 * Realm change listener that, whenever the watched homework results change, passes their last row
 * to the modal's parent through gotResult, but only when that parent is a HomeworksFragment.
 */
package me.fenromex.madrasti.fragments.teacher

import io.realm.RealmChangeListener
import io.realm.RealmResults

import me.fenromex.madrasti.DB.Homeworks

internal class HomeworkChangeListener<T>(private val modal: TeacherHomeworkModal) :
    RealmChangeListener<RealmResults<Homeworks>> {

    override fun onChange(results: RealmResults<Homeworks>) {
        if (modal.parentFragment is HomeworksFragment)
            (modal.parentFragment as HomeworksFragment).gotResult(results.last()!!)
    }
}
