/*
 * Plain holder pairing an image's byte array with an integer id.
 */
package me.fenromex.madrasti.Objects

class HomeworkImage(id: Int, img: ByteArray) {

    /**
     * Nullable, although the constructor only takes non-null values.
     */
    var id: Int? = id
    var img: ByteArray? = img
}
