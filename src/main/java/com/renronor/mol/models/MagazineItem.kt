/*
 * Carries a record of two ints, seven strings and a list of strings across an Android Parcel.
 * writeToParcel writes them in declaration order, and the Parcel constructor, called by CREATOR,
 * reads them back in exactly that order, so both sides must change together.
 */
package com.renronor.mol.models

import android.os.Parcel
import android.os.Parcelable

class MagazineItem : Parcelable {

    var id: Int = 0
    var mId: Int = 0
    var title: String = ""
    var author: String = ""
    var authorImage: String = ""
    var summary: String = ""
    var description: String = ""
    var dateString : String = ""
    var date : String = ""
    /**
     * The main constructor stores the caller's list reference itself, so later changes made
     * through that reference show up here.
     */
    var allImages: ArrayList<String> = arrayListOf()

    constructor(
        id: Int,
        mId: Int,
        title: String,
        author: String,
        authorImage: String,
        summary: String,
        description: String,
        dateString: String,
        date: String,
        allImages: ArrayList<String>,
    ) {
        id.let { this.id = it }
        mId.let { this.mId = it }
        title.let { this.title = it }
        author.let { this.author = it }
        authorImage.let { this.authorImage = it }
        summary.let { this.summary = it }
        description.let { this.description = it }
        dateString.let { this.dateString = it }
        date.let { this.date = it }
        allImages.let { this.allImages = it }
    }

    constructor() {

    }

    /**
     * A null among the seven strings makes the !! throw NullPointerException. The list is filled
     * into a new ArrayList before it is passed to the main constructor.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<String>().also {
            // Fills the new list in place with the values writeList stored. The cast only adapts
            // the list's type for this call.
            parcel.readList(it as MutableList<Any?>, String::class.java.classLoader)
        },
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(mId)
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(authorImage)
        parcel.writeString(summary)
        parcel.writeString(description)
        parcel.writeString(dateString)
        parcel.writeString(date)
        // Writes the list size and then each element with its type tag, which readList reverses.
        parcel.writeList(allImages as List<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MagazineItem> {
        override fun createFromParcel(parcel: Parcel): MagazineItem {
            return MagazineItem(parcel)
        }

        override fun newArray(size: Int): Array<MagazineItem?> {
            return arrayOfNulls(size)
        }
    }
}
