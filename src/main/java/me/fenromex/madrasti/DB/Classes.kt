/*
 * Realm model for a class that keeps its school as plain strings and reaches its teachers through
 * an inverse link.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class Classes(
        @PrimaryKey var id: Long = 0,
        var clsId: Int = -1,
        var clsName: String = "",
        var schoolID: String = "",
        var schoolName: String = ""
): RealmObject(){
    /**
     * Realm fills this with the Teachers objects whose clss field points here; it is computed on
     * read, not stored.
     */
    @LinkingObjects("clss")
    val tid: RealmResults<Teachers>? = null
}
