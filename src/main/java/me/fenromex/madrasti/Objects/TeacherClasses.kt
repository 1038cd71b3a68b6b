/*
 * Plain holder for one class's id, name and school, all as strings.
 */
package me.fenromex.madrasti.Objects

class TeacherClasses(id: String, name: String, school: String, tid: String){

    var id: String? = id
    var name: String?  = name
    var school: String? = school
    /**
     * Set from the constructor's tid parameter.
     */
    var teacherID: String? = tid
}
