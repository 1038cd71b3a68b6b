/*
 * Keeps the app's local records in one SQLite database: DBHelper creates eight tables the first
 * time the file is opened, and each method takes the readable or writable handle from
 * SQLiteOpenHelper and runs one insert, update, delete or query. Readers return a live Cursor that
 * the caller owns and must close. The exception is getAllTeacherStudentsByClass, which copies
 * names into a list and closes its own cursor. Rows are matched either by the integer id SQLite
 * assigns or by a text key column such as Tid, sid, classID or subjectID. Each method uses only
 * one of these, so callers must pass the matching kind of id.
 */
package me.fenromex.madrasti.Objects

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

/**
 * The version number handed to SQLiteOpenHelper decides when onUpgrade runs. It runs only when the
 * number passed here is higher than the one stored in the database file, and the file is named by
 * DATABASE_NAME.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
    private val databaseVersion = 1

    /**
     * Returns every column of every teachers row, in SQLite's storage order, since the query has
     * no ORDER BY.
     */
    public fun getAllTeachers(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + TEACHERS_TABLE_NAME, null)
        return res
    }


    public fun getAllDegrees(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + DEGREES_TABLE_NAME, null)
        return res
    }

    public fun getAllAbscents(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + ABSENCE_TABLE_NAME, null)
        return res
    }

    public fun getAllHomeworks(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + HOMEWORKS_TABLE_NAME, null)
        return res
    }

    /**
     * Names the text columns explicitly to leave out the img blob. Rows stay small when a screen
     * needs only the homework text and metadata.
     */
    public fun getAllHomeworksWithoutImg(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select id,subject,tid,date,content,classID from " + HOMEWORKS_TABLE_NAME, null)
        return res
    }


    public fun getAllStudents(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + STUDENTS_TABLE_NAME, null)
        return res
    }

    /**
     * Runs once, when the database file does not exist yet. In every table but teacherStudents,
     * "integer primary key" makes id an alias of the rowid, so SQLite fills it in on insert.
     * teacherStudents instead uses a caller-supplied text id.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table $TEACHER_STUDENTS_TABLE_NAME (id text primary key, name text, class text)")
        db.execSQL("create table $DEGREES_TABLE_NAME (id integer primary key,studentid text, subject text, month text, deg text)")
        db.execSQL("create table $ABSENCE_TABLE_NAME (id integer primary key,studentid text,teacherid text,lesson text, reason text,date text, classid text)")
        db.execSQL("create table $SUBJECTS_TABLE_NAME (id integer primary key,subjectID text, name text,arabicName text,class text)")
        // classID, subject and tid are declared integer, so strings that look numeric are stored
        // as integers. A "?" comparison against them still matches, because SQLite applies numeric
        // affinity to the bound text.
        db.execSQL("create table $HOMEWORKS_TABLE_NAME (id integer primary key, classID integer, content text, subject integer, date text,tid integer, img blob null)")
        db.execSQL("create table $CLASSES_TABLE_NAME (id integer primary key, classID text, name text, schoolId text,schoolName text,Tid text)")
        db.execSQL("create table $TEACHERS_TABLE_NAME (id integer primary key, Tid text, name text,schoolID text,schoolName text,token text)")
        db.execSQL("create table $STUDENTS_TABLE_NAME (id integer primary key,name text,token text,sid text,class text,classname text,schoolid text,schoolname text)")


    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop every table and rebuild the schema from scratch
        db.execSQL("DROP TABLE IF EXISTS $TEACHER_STUDENTS_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $DEGREES_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $ABSENCE_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $SUBJECTS_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $HOMEWORKS_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $CLASSES_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $TEACHERS_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $STUDENTS_TABLE_NAME")
        // Recreates the tables empty, so every row stored before the upgrade is gone after it.
        onCreate(db);
    }


    /**
     * Unlike the other inserts, this one writes the primary key itself, because the
     * teacherStudents id column is text and is not filled in by SQLite.
     */
    fun insertTeacherStudent(id: String, name: String, studentClass: String): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("id", id)
        contentValues.put("name", name)
        contentValues.put("class", studentClass)
        // SQLiteDatabase.insert returns -1 on a conflict instead of throwing, so an id that already
        // exists gives false. The other insert methods leave id to SQLite and return true.
        return db.insert(TEACHER_STUDENTS_TABLE_NAME, null, contentValues) != -1L
    }

    /**
     * The id parameter goes into the studentid column, not the row key. The row key is assigned by
     * SQLite, so repeated calls add new rows rather than replacing a grade.
     */
    fun insertDegree(id: String, subject: String, month: String, deg: String): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("subject", subject)
        contentValues.put("month", month)
        contentValues.put("studentid", id)
        contentValues.put("deg", deg)
        db.insert(DEGREES_TABLE_NAME, null, contentValues)
        return true
    }

    fun insertAbsence(
        studentID: String,
        teacherID: String,
        lesson: String,
        reason: String,
        date: String,
        studentClass: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("studentid", studentID)
        contentValues.put("teacherid", teacherID)
        contentValues.put("lesson", lesson)
        contentValues.put("reason", reason)
        contentValues.put("date", date)
        contentValues.put("classid", studentClass)
        // db.insert returns the new rowid, or -1 on failure. That value is discarded here, and the
        // method reports true either way.
        db.insert(ABSENCE_TABLE_NAME, null, contentValues)
        return true
    }

    /**
     * arabicName is not set here, so it stays NULL until updateSubjects writes it.
     */
    fun insertSubjects(subjectID: String, name: String, studentClass: String): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("subjectID", subjectID)
        contentValues.put("name", name)
        contentValues.put("class", studentClass)
        db.insert(SUBJECTS_TABLE_NAME, null, contentValues)
        return true
    }


    /**
     * img is stored as a blob in the same row. Later reads that use "select *" carry the whole
     * byte array back in the cursor.
     */
    fun insertHomeworks(
        img: ByteArray,
        classID: String,
        content: String,
        subject: String,
        date: String,
        tid: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("img", img)
        contentValues.put("classID", classID)
        contentValues.put("content", content)
        contentValues.put("subject", subject)
        contentValues.put("date", date)
        contentValues.put("tid", tid)
        db.insert(HOMEWORKS_TABLE_NAME, null, contentValues)
        return true
    }

    /**
     * Leaves img unset, so the column is NULL for these rows.
     */
    fun insertHomeworksWithoutImage(
        classID: String,
        content: String,
        subject: String,
        date: String,
        tid: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("classID", classID)
        contentValues.put("content", content)
        contentValues.put("subject", subject)
        contentValues.put("date", date)
        contentValues.put("tid", tid)
        db.insert(HOMEWORKS_TABLE_NAME, null, contentValues)
        return true
    }

    /**
     * The caller's classID is stored next to the rowid id. Lookups and updates by class use
     * classID, while deleteItem and getDataById use id.
     */
    fun insertClasses(
        classID: String,
        name: String,
        schoolId: String,
        schoolName: String,
        Tid: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("classID", classID)
        contentValues.put("name", name)
        contentValues.put("schoolId", schoolId)
        contentValues.put("schoolName", schoolName)
        contentValues.put("Tid", Tid)
        db.insert(CLASSES_TABLE_NAME, null, contentValues)
        return true
    }

    fun insertTeacher(
        Tid: String,
        name: String,
        schoolID: String,
        schoolName: String,
        token: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("Tid", Tid)
        contentValues.put("name", name)
        contentValues.put("schoolID", schoolID)
        contentValues.put("schoolName", schoolName)
        contentValues.put("token", token)
        db.insert(TEACHERS_TABLE_NAME, null, contentValues)
        return true
    }

    /**
     * The SID argument is stored in sid, which getStudentById and updateStudent use as the key.
     * The rowid id is separate.
     */
    fun insertStudent(
        name: String,
        token: String,
        SID: String,
        classID: String,
        className: String,
        schoolID: String,
        schoolName: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", name)
        contentValues.put("classname", className)
        contentValues.put("token", token)
        contentValues.put("sid", SID)
        contentValues.put("class", classID)
        contentValues.put("schoolid", schoolID)
        contentValues.put("schoolname", schoolName)
        db.insert(STUDENTS_TABLE_NAME, null, contentValues)
        return true
    }

    /**
     * Matches the id column of whatever table is named. For every table but teacherStudents, that
     * column is the SQLite-assigned rowid, not a text key like Tid or sid.
     */
    fun getDataById(id: String, table: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from $table where id=?", arrayOf(id))
        return res
    }

    fun getClassById(id: String): Cursor {
        val db = this.readableDatabase
        // Matches the text classID column rather than id. If classID values repeat, the cursor
        // holds one row per match.
        val res = db.rawQuery("select * from $CLASSES_TABLE_NAME where classID=?", arrayOf(id))
        return res
    }

    /**
     * A subject is identified by the pair subjectID and class, because the same subjectID can be
     * stored once for each class.
     */
    fun getSubjectById(id: String, classid: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery(
            "select * from $SUBJECTS_TABLE_NAME where subjectID=? and class=?",
            arrayOf(id, classid)
        )
        return res
    }
    /**
     * Returns the degrees rows for one student, subject and month. Since insertDegree always adds
     * a row, there can be more than one.
     */
    fun getDegreesById(id: String,sub: String,month: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery(
            "select * from $DEGREES_TABLE_NAME where studentid=? and subject=? and month=?",
            arrayOf(id, sub, month)
        )
        return res
    }

    fun getHomeworkByClassId(id: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from $HOMEWORKS_TABLE_NAME where classID=?", arrayOf(id))
        return res
    }

    fun getTeacherStudentById(id: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from $TEACHER_STUDENTS_TABLE_NAME where id=?", arrayOf(id))
        return res
    }

    fun getTeacherById(id: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from $TEACHERS_TABLE_NAME where Tid=?", arrayOf(id))
        return res
    }

    fun getStudentById(id: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from $STUDENTS_TABLE_NAME where sid=?", arrayOf(id))
        return res
    }

    fun numberOfRows(table: String): Int {
        val db = this.readableDatabase
        // queryNumEntries counts rows with SELECT COUNT(*) and returns a long, which is narrowed
        // to Int here.
        val numRows = DatabaseUtils.queryNumEntries(db, table).toInt()
        return numRows
    }

    fun updateTeacherStudent(id: String, name: String, studentClass: String): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", name)
        contentValues.put("class", studentClass)
        // update returns the number of rows changed. That number is ignored, so the method returns
        // true even when no row has this id.
        db.update(TEACHER_STUDENTS_TABLE_NAME, contentValues, "id = ? ", arrayOf(id))
        return true
    }

    fun updateDegree(
        id: String,
        subject: String,
        month: String,
        studentid: String,
        deg: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("subject", subject)
        contentValues.put("month", month)
        contentValues.put("studentid", studentid)
        contentValues.put("deg", deg)
        // Every column except id is rewritten, so a caller changing one field must pass the
        // current values for the rest.
        db.update(DEGREES_TABLE_NAME, contentValues, "id = ? ", arrayOf(id))
        return true
    }

    /**
     * studentid and teacherid are not in the update, so an absence always stays attached to the
     * student and teacher it was inserted with.
     */
    fun updateAbsence(
        id: String,
        lesson: String,
        reason: String,
        date: String,
        studentClass: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("lesson", lesson)
        contentValues.put("reason", reason)
        contentValues.put("date", date)
        contentValues.put("classid", studentClass)
        db.update(ABSENCE_TABLE_NAME, contentValues, "id = ? ", arrayOf(id))
        return true
    }

    fun updateSubjects(
        subjectID: String,
        name: String,
        arabicName: String,
        studentClass: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", name)
        contentValues.put("arabicName", arabicName)
        contentValues.put("class", studentClass)
        // The update is keyed on subjectID alone. When the same subjectID exists for several
        // classes, all of those rows get the same name, arabicName and class.
        db.update(SUBJECTS_TABLE_NAME, contentValues, "subjectID = ? ", arrayOf(subjectID))
        return true
    }

    fun updateHomeworks(
        homeworkID: String,
        classID: String,
        content: String,
        subject: String,
        date: String,
        tid: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("classID", classID)
        contentValues.put("content", content)
        contentValues.put("subject", subject)
        contentValues.put("date", date)
        contentValues.put("tid", tid)
        // img is not part of the update, so an existing image stays in place when the text fields
        // change.
        db.update(HOMEWORKS_TABLE_NAME, contentValues, "id = ? ", arrayOf(homeworkID))
        return true
    }

    fun updateClasses(
        id: String,
        name: String,
        schoolName: String,
        Tid: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", name)
        contentValues.put("schoolName", schoolName)
        contentValues.put("Tid", Tid)
        // The id argument is compared with classID, not the rowid. schoolId is not updated.
        db.update(CLASSES_TABLE_NAME, contentValues, "classID = ? ", arrayOf(id))
        return true
    }

    /**
     * Rows are found by the rowid id, while Tid is overwritten like any other field. This lets a
     * teacher's Tid change, unlike updateClasses and updateStudent, which key on the text id
     * itself.
     */
    fun updateTeachers(
        id: String,
        Tid: String,
        name: String,
        schoolID: String,
        schoolName: String,
        token: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("Tid", Tid)
        contentValues.put("name", name)
        contentValues.put("schoolID", schoolID)
        contentValues.put("schoolName", schoolName)
        contentValues.put("token", token)
        db.update(TEACHERS_TABLE_NAME, contentValues, "id = ? ", arrayOf(id))
        return true
    }

    fun updateStudent(
        name: String,
        token: String,
        SID: String,
        classID: String,
        className: String,
        schoolID: String,
        schoolName: String
    ): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("name", name)
        contentValues.put("classname", className)
        contentValues.put("token", token)
        contentValues.put("sid", SID)
        contentValues.put("class", classID)
        contentValues.put("schoolid", schoolID)
        contentValues.put("schoolname", schoolName)
        // The row is found by sid, and sid is written back with the same value. So this call
        // cannot change a student's sid.
        db.update(STUDENTS_TABLE_NAME, contentValues, "sid = ? ", arrayOf(SID))
        return true
    }

    /**
     * delete returns how many rows matched, so the result is 0 when nothing had this id and 1 when
     * a rowid match was removed.
     */
    fun deleteItem(id: String, table: String): Int? {
        val db = this.writableDatabase
        return db.delete(table, "id = ? ", arrayOf(id))
    }

    /**
     * Removes every row but keeps the table and its schema. Because the tables use a plain rowid
     * without AUTOINCREMENT, the ids given to new rows start again at 1.
     */
    fun deleteTableItems(table: String) {
        val db = this.writableDatabase
        val clearDBQuery = "DELETE FROM $table"
        db.execSQL(clearDBQuery);
    }

    fun getAllTeacherStudentsByClass(studentClass: String): ArrayList<String> {
        val array_list = ArrayList<String>()
        val db = this.readableDatabase
        // Reads teacherStudents rows whose class matches, and collects only the name column.
        val res =
            db.rawQuery("select * from $TEACHER_STUDENTS_TABLE_NAME " + "where class=?", arrayOf(studentClass))
        // On an empty result, moveToFirst leaves the cursor after the end, so the loop does not
        // run and an empty list is returned. Duplicate names are kept, in cursor order.
        res.moveToFirst()
        while (!res.isAfterLast) {
            array_list.add(res.getString(res.getColumnIndex("name")))
            res.moveToNext()
        }
        // The cursor is closed here because only the copied strings leave this method.
        res.close()
        return array_list
    }


    public fun getAllTeacherClasses(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + CLASSES_TABLE_NAME + " ", null)
        return res
    }

    public fun getAllTeacherClassesByTid(id: String): Cursor {
        val db = this.readableDatabase
        // Returns the classes whose Tid column equals the given value. This is the text teacher
        // key, not a teacher's rowid.
        val res = db.rawQuery("select * from " + CLASSES_TABLE_NAME + " where Tid=?", arrayOf(id))
        return res
    }

    public fun getAllTeacherHomeworksByClass(classID: String): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery(
            "select * from " + HOMEWORKS_TABLE_NAME + " where classID=?" + "  ORDER BY date(date) DESC ",
            arrayOf(classID)
        )
        return res
    }

    public fun getAllTeacherSubjectsByClass(classID: String): Cursor {
        val db = this.readableDatabase
        val res =
            db.rawQuery("select * from " + SUBJECTS_TABLE_NAME + " where class=?", arrayOf(classID))
        return res
    }

    /**
     * Returns one subjects row for each class that has this subjectID. The classes are read from
     * each row's class column.
     */
    public fun getAllTeacherClassessBySubject(subjectID: String): Cursor {
        val db = this.readableDatabase
        val res =
            db.rawQuery("select * from " + SUBJECTS_TABLE_NAME + " where subjectID=?", arrayOf(subjectID))
        return res
    }

    public fun getAllTeacherSubjects(): Cursor {
        val db = this.readableDatabase
        val res = db.rawQuery("select * from " + SUBJECTS_TABLE_NAME + " ", null)
        return res
    }

    /**
     * Queries the same rows as getAllTeacherStudentsByClass, but returns the full cursor with
     * every column instead of a list of names.
     */
    public fun getAllClassStudents(classID: String): Cursor {
        val db = this.readableDatabase
        val res =
            db.rawQuery("select * from " + TEACHER_STUDENTS_TABLE_NAME + " where class=?", arrayOf(classID))
        return res
    }


    /**
     * These names are put directly into SQL text by the queries, so each must be a valid SQLite
     * identifier that matches the tables created in onCreate.
     */
    companion object {
        val DATABASE_NAME = "Mad.db"
        val TEACHER_STUDENTS_TABLE_NAME = "teacherStudents"
        val DEGREES_TABLE_NAME = "degrees"
        val ABSENCE_TABLE_NAME = "absence"
        val SUBJECTS_TABLE_NAME = "subjects"
        val HOMEWORKS_TABLE_NAME = "homeworks"
        val CLASSES_TABLE_NAME = "classes"
        val TEACHERS_TABLE_NAME = "teachers"
        val STUDENTS_TABLE_NAME = "students"
        private val DATABASE_VERSION = 5
    }
}
