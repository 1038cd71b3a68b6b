/*
 * Realm-persisted record of one student, keyed by id, holding a link to a Classes object, school
 * fields and a token.
 */
package me.fenromex.madrasti.DB

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Realm can build instances with a no-argument constructor.
 */
open class TeacherStudents(

        @PrimaryKey
        var id: Long = 0,
        var name : String = "",
        var sid : String = "0",
        var clsId  : Classes? =null,
        var schoolId  : String = "",
        var schoolName : String = "",
        var token  : String = "0"


) : RealmObject()
