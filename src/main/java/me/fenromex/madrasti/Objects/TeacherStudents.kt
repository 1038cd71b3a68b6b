/*
 * Plain holder for a student's id and name, plus a selection flag.
 */
package me.fenromex.madrasti.Objects

class TeacherStudents(id: String, name: String) {

    var id: String? = id
    var name: String? = name
    /**
     * Starts false on every new instance.
     */
    var selected: Boolean = false
}
