/*
 * Realm model for one absence, linking a class, a TeacherStudents entry and a teacher to lesson,
 * reason and date strings.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Absences(
        @PrimaryKey var id: Long = 0,
        var clsId: Classes? = null,
        var sid: TeacherStudents? = null,
        var lesson: String = "",
        var reason: String = "",
        var date: String = "",
        var Tid: Teachers? = null
) : RealmObject()
