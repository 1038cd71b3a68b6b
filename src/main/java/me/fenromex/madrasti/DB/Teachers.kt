/*
 * Realm-persisted teacher record keyed by id, holding school fields, a token and a RealmList of
 * the teacher's Classes objects.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Tid defaults to -1 rather than 0, and clss starts as an empty RealmList rather than null.
 */
open class Teachers(
        @PrimaryKey
        var id: Long = 0,
        var Tid:Int = -1,
        var name: String = "",
        var schoolID: String = "",
        var schoolName: String = "",
        var token: String = "0",
        var clss: RealmList<Classes> = RealmList<Classes>()

) : RealmObject()
