/*
 * Student holder with an added deg string and a selection flag.
 */
package me.fenromex.madrasti.Objects

class TeacherStudentsDeg(id: String, name: String, deg: String) {

    var id: String? = id
    var name: String? = name
    var deg: String? = deg
    /**
     * Starts false on every new instance.
     */
    var selected: Boolean = false
}
