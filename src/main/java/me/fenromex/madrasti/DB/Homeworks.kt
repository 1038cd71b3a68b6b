/*
 * Realm model for one homework entry, tying a class, subject and teacher to text, a date string
 * and optional image bytes.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Homeworks(
        @PrimaryKey var id: Long = 0,
        var clsId: Classes? = null,
        var content: String = "",
        var sbjId: Subjects? = null,
        var date: String = "",
        var Tid: Teachers? = null,
        var img: ByteArray? = null
) : RealmObject()
