/*
 * Realm model for a student that holds class and school as plain strings rather than object links;
 * token defaults to "0".
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Students(
        @PrimaryKey var id: Long = 0,
        var sid: String = "",
        var name: String = "",
        var clsId: String = "",
        var clsName: String = "",
        var schoolID: String = "",
        var schoolName: String = "",
        var token: String? = "0"
) : RealmObject()
