/*
 * Plain holder for one homework entry: id, subject, teacher, date, content and class, each kept as
 * a nullable property.
 */
package me.fenromex.madrasti.Objects

class TeacherHomework(id: Int, subject: String, teacher: String, date: String, content: String, classs: String) {

    var id: Int? = id
    var subject: String? = subject
    var teacher: String? = teacher
    /**
     * The date is kept as a string and never parsed here.
     */
    var date: String? = date
    var content: String? = content
    var classs: String? = classs
}
