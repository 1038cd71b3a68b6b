/*
 * Bottom sheet in which a teacher writes a homework for one class, picks its subject, optionally
 * attaches a photo, and saves it as a new Homeworks row before handing that row to the parent
 * HomeworksFragment. One Realm instance is opened in onCreateView and closed in onDestroyView, and
 * every query and write here goes through it. Picking a subject sets selectedLesson and rebuilds
 * the class spinner, which can in turn overwrite selectedClass. A photo comes from the menu, then
 * the permission check, then the camera or gallery intent, then onActivityResult, and lands in
 * selectedImage. The save button reads selectedImage to decide whether PNG bytes are stored with
 * the homework.
 */
package me.fenromex.madrasti.fragments.teacher

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import io.realm.Realm
import io.realm.exceptions.RealmException

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import me.fenromex.madrasti.DB.Classes
import me.fenromex.madrasti.DB.Homeworks
import me.fenromex.madrasti.DB.Subjects
import me.fenromex.madrasti.DB.Teachers
import me.fenromex.madrasti.MainActivity
import me.fenromex.madrasti.Objects.TeacherStudents
import me.fenromex.madrasti.Objects.TeacherSubjects
import me.fenromex.madrasti.Objects.Utility
import me.fenromex.madrasti.R
import me.fenromex.madrasti.fragments.Adapters.MultiSelectionSpinner

import okhttp3.OkHttpClient

class TeacherHomeworkModal : BottomSheetDialogFragment() {
    var spinnerSubjects: Spinner? = null
    var spinnerClasses: MultiSelectionSpinner? = null
    /**
     * Backs the subject spinner adapter and is filled once in onCreateView, so a spinner position
     * indexes straight into this list.
     */
    val spinnerSubjectsArray: MutableList<TeacherSubjects> = ArrayList<TeacherSubjects>()
    /**
     * Holds display names for the multi-selection spinner and is rebuilt with spinnerClsArray
     * below, so the same index in both lists refers to the same entry.
     */
    val spinnerClassesArray: ArrayList<String> = ArrayList<String>()
    val spinnerClsArray: MutableList<TeacherStudents> = ArrayList<TeacherStudents>()
    var selectedSub: String? = null
    var selectedClass: String? = null
    /**
     * Subject id string from the subject spinner; the save handler dereferences it with !! and
     * parses it with toInt, so a subject must be selected before saving.
     */
    var selectedLesson: String? = null
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private val SELECT_FILE = 1
    private var REQUEST_CAMERA = 0
    /**
     * Remembers the chosen menu action ("Take Photo" or "Choose from Library") so
     * onRequestPermissionsResult can resume it after a permission prompt.
     */
    var userChoosenTask: String? = null
    var stud:ArrayList<String> = ArrayList<String>()
    var pref: SharedPreferences? = null
    private lateinit var realm:Realm
    /**
     * Set by either result handler; whether it is null decides which save branch runs.
     */
    internal var selectedImage: Bitmap? = null
    private var client: OkHttpClient = OkHttpClient()
    var url: String = "http://203.0.113.103:8000/graphql/"

    companion object {
        /**
         * Stores the class id before the sheet is shown, because onCreateView queries subjects
         * with it. A non-numeric id makes toInt throw NumberFormatException.
         */
        fun newInstance(selectedClass: String): TeacherHomeworkModal {
            val modal = TeacherHomeworkModal()
            modal.selectedClass = selectedClass
            return modal
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val vieww = inflater.inflate(R.layout.teacher_homework_bottom_sheet, container, false)
        // Realm instances are confined to their thread, and this one is opened on the UI thread,
        // so the queries, the spinner update and the save must all run on that thread before
        // onDestroyView closes it.
        realm    = Realm.getDefaultInstance()
        val query = realm.where(Subjects::class.java)
        // The "clsId.clsId" path follows each subject's link to its class and compares that
        // class's id, so with selectedClass "7" only subjects linked to class 7 match.
        val subs = query.equalTo("clsId.clsId",selectedClass?.toInt()).findAll()
        for(item in subs){
            var s = item.subId.toString()
            var name = item.name
            // Each subject's id is kept as a string together with its name, and the adapter shows
            // these pairs.
            var Ads1 = TeacherSubjects(s,name)
            spinnerSubjectsArray.add(Ads1)
        }

        pref = activity!!.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // Falls back to "-1" when no user id was stored; the save handler later parses this value
        // for the Teachers lookup.
        val userId = pref!!.getString("userId", "-1")
        spinnerSubjects = vieww.findViewById<Spinner>(R.id.homework_subject_spinner)
        spinnerClasses = vieww.findViewById<MultiSelectionSpinner>(R.id.homework_classes_spinner)
        if (spinnerSubjects != null) {
            val spinnerAdapter = CustomSubjectsDropDownAdapter(context!!, spinnerSubjectsArray)
            spinnerSubjects!!.adapter = spinnerAdapter
            spinnerSubjects!!.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                    Log.d("morgan", "Selected: " + spinnerSubjectsArray.get(position).id)
                    // The id is stored before the class spinner is rebuilt, and each new selection
                    // rebuilds it again.
                    selectedLesson = spinnerSubjectsArray.get(position).id
                    classesSpinnerUpdate()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {

                }
            }
        }

        Log.d("TeacherAbsenceModal", "selected user - " + stud + " - ")
        val c = Calendar.getInstance()
        // Locale.US keeps the stored date in ASCII digits whatever the device locale is.
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formattedDate = df.format(c.time)
        val contentField = vieww.findViewById<EditText>(R.id.homework_content_field)
        val btn = vieww.findViewById<Button>(R.id.HomeworkAddBtn)
        val addPicBtn = vieww.findViewById<Button>(R.id.HomeworkAddPicBtn)

        addPicBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val items = arrayOf<CharSequence>("التقط صورة", "اختر من الاستوديو", "الغاء")
                val builder = AlertDialog.Builder(context!!)
                builder.setTitle("Add Photo!")
                builder.setItems(items, DialogInterface.OnClickListener
                { dialog, item ->
                    val result = Utility.checkPermission(context!!)

                    // Items are matched by their label text, so a label edited in the items array
                    // must be edited in these comparisons too.
                    if (items[item] == "التقط صورة") {
                        userChoosenTask = "Take Photo"

                        if (result)

                            cameraIntent()

                    } else if (items[item] == "اختر من الاستوديو") {
                        userChoosenTask = "Choose from Library"
                        if (result)
                            galleryIntent()
                    } else if (items[item] == "الغاء") {
                        dialog.dismiss()
                    }
                })


                builder.show()
            }
        })
        val act = MainActivity()
        btn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                Log.d("TeacherHomeworkModal","selectedImage "+ selectedImage)
                // A click handler already runs on the UI thread, so runOnUiThread runs this
                // runnable at once; the save therefore finishes before dismiss() and before
                // onDestroyView closes the Realm.
                activity!!.runOnUiThread(object : Runnable {
                  override fun run() {
                        // The teacher, class and subject rows are looked up before the write
                        // transaction starts and then attached as links on the new homework.
                        var teacher = realm.where(Teachers::class.java).equalTo("Tid",userId.toInt()).
                                findAll().first()
                        val cls = realm.where(Classes::class.java).equalTo("clsId",selectedClass!!.toInt()).findAll().first()
                        val hws = realm.where(Homeworks::class.java).equalTo("clsId.clsId", selectedClass?.toInt()).findAll()
                        val sbj = realm.where(Subjects::class.java).equalTo("subId", selectedLesson!!.toInt()).findAll().first()
                      // Both branches set the same fields; only the second also stores the image
                      // bytes.
                      if(selectedImage == null) {
                          //the next homework id is one above the largest stored id.
                          realm.beginTransaction()
                          try {
                              // With ids 2 and 4 stored, the new primary key is 5.
                              val nextid = (realm.where(Homeworks::class.java).max("id")?.toLong() ?: 0)+1L
                              val t = realm.createObject<Homeworks>(Homeworks::class.java, nextid)
                              t.clsId = cls
                              t.content = contentField.text.toString()
                              t.sbjId = sbj
                              t.date = formattedDate
                              t.Tid = teacher
                              realm.commitTransaction()
                              //firing an event that notifies the listener about new data being entered
                              (parentFragment as HomeworksFragment).gotResult(t)
                          } catch (e: RealmException) {
                              // Rolls back the partly built object so the Realm is not left inside
                              // an open write transaction.
                              realm.cancelTransaction()
                              Log.d("LoginActivity", e.message)
                          }
                      }
                      else{
                          val bos: ByteArrayOutputStream = ByteArrayOutputStream()
                          // The bitmap is stored as lossless PNG bytes in img, at full size with
                          // no scaling.
                          selectedImage!!.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
                          var bitmapdata: ByteArray = bos.toByteArray()
                          realm.beginTransaction()
                          try {
                              // The key is computed inside the transaction, using the same
                              // max-plus-one rule as the text-only branch.
                              val nextid = (realm.where(Homeworks::class.java).max("id")?.toLong() ?: 0)+1L
                              val t = realm.createObject<Homeworks>(Homeworks::class.java, nextid)
                              t.clsId = cls
                              t.content = contentField.text.toString()
                              t.sbjId = sbj
                              t.date = formattedDate
                              t.Tid = teacher
                              t.img = bitmapdata
                              realm.commitTransaction()
                              //firing an event that notifies the listener about new data being entered
                              (parentFragment as HomeworksFragment).gotResult(t)
                          } catch (e: RealmException) {
                              realm.cancelTransaction()
                              Log.d("LoginActivity", e.message)
                          }

                      }

                 }
            })
        dismiss()}

        })
        return vieww
    }
    internal fun cameraIntent() {
        // No output URI is passed, so the camera returns only a small thumbnail in the "data"
        // extra, which onCaptureImageResult reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CAMERA)
    }
    internal fun galleryIntent() {
        var intent = Intent()
        // Accepts any image MIME type; the chooser result comes back with SELECT_FILE.
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Log.d("morgan", "getGallery: " + intent)
        startActivityForResult(Intent.createChooser(intent, "اختر صورة"), SELECT_FILE)
    }

    /**
     * Both lists are cleared first so that repeated subject selections do not pile up entries.
     * Each subject linked to selectedClass adds one entry naming its class, so three matching
     * subjects give three entries.
     */
    fun classesSpinnerUpdate() {
        spinnerClsArray.clear()
        spinnerClassesArray.clear()
        val subs = realm.where(Subjects::class.java).equalTo("clsId.clsId", selectedClass?.toInt()).findAll()
        for(sub in subs){
            var s = sub.clsId!!.clsId.toString()
            var clsName = sub.clsId!!.clsName
            var Ads1 = TeacherStudents(s,clsName)
            spinnerClsArray.add(Ads1)
            spinnerClassesArray.add(sub.clsId!!.clsName)
        }
        Log.d("morgan", "spinnerClassesArray: " + spinnerClassesArray)

        if (spinnerClasses != null) {
            spinnerClasses!!.setItems(spinnerClassesArray)
            spinnerClasses!!.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {

                    Log.d("morgan", "Selected subject: " + spinnerClsArray.get(position).id)
                    // This overwrites selectedClass, which the save handler then uses to look up
                    // the class, so the selection here decides where the homework is filed.
                    selectedClass = spinnerClsArray.get(position).id

                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {

                }
            })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with getDefaultInstance in onCreateView.
        realm.close()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored, and any previously selected image is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data)
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data!!)
        }
    }
    private fun onCaptureImageResult(data: Intent) {
        // The camera thumbnail is used as-is for selectedImage, while a JPEG copy at quality 90 is
        // written to external storage under a millisecond-timestamp file name.
        val thumbnail = data.extras!!.get("data") as Bitmap
        val bytes = ByteArrayOutputStream()
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        selectedImage = thumbnail
        val destination = File(
            Environment.getExternalStorageDirectory(),
            System.currentTimeMillis().toString() + ".jpeg"
        )

        var fo: FileOutputStream
        try {
            // Write errors are only printed, and selectedImage is set before the write, so a
            // failed save to disk still leaves the photo attached to the homework.
            destination.createNewFile()
            fo = FileOutputStream(destination)
            fo.use { it.write(bytes.toByteArray()) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    private fun onSelectFromGalleryResult(data: Intent?) {

        var bm: Bitmap? = null
        if (data != null) {
            try {
                // Decodes the full image behind the returned content URI; on IOException
                // selectedImage keeps its earlier value.
                bm = MediaStore.Images.Media.getBitmap(activity!!.applicationContext.getContentResolver(), data.getData())
                selectedImage = bm
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }
    /**
     * A granted read-storage permission reruns the action remembered in userChoosenTask; a denial
     * does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE ->
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask == "Take Photo")
                        cameraIntent()
                    else if (userChoosenTask == "Choose from Library")
                        galleryIntent()
                }
        }
    }

}
