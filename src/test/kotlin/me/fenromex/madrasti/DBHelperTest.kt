/*
 * Checks that DBHelper's update calls overwrite rows made by its insert calls: subject 3 is found
 * under its new value 2, and homework 1 reads back its new content.
 */
package me.fenromex.madrasti

import me.fenromex.madrasti.Objects.DBHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {

    @Test
    fun updatesRewriteTheStoredSubjectAndHomework() {
        val db = DBHelper(RuntimeEnvironment.getApplication())
        db.insertSubjects("3", "علوم", "1")
        db.updateSubjects("3", "Science", "علوم", "2")
        // Exactly one match under the new value.
        db.getSubjectById("3", "2").use { assertEquals(1, it.count) }
        db.insertHomeworksWithoutImage("1", "اقرأ", "3", "2024-10-01", "101")
        db.updateHomeworks("1", "1", "اكتب", "3", "2024-10-02", "101")
        db.getHomeworkByClassId("1").use { it.moveToFirst(); assertEquals("اكتب", it.getString(it.getColumnIndex("content"))) }
    }
}
