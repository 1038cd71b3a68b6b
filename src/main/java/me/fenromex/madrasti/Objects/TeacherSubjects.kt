/*
 * Plain holder pairing a subject id with its arabicName, both nullable strings.
 */
package me.fenromex.madrasti.Objects

class TeacherSubjects(id: String, arabicName: String) {

    var id: String? = id
    var arabicName: String? = arabicName
}
