/*
 * Realm model for a subject with its own numeric id, a name and an optional link to a class.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Subjects(
        @PrimaryKey var id: Long = 0,
        var subId: Int = -1,
        var name: String = "",
        var clsId: Classes? = null

) : RealmObject()
