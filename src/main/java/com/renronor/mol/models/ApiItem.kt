/*
 * Holds an int id, six text values, two Boolean flags and an int isViewed, and moves them through
 * an Android Parcel. writeToParcel writes the nine fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so a field added or
 * moved on one side must change on both.
 */
package com.renronor.mol.models

import android.os.Parcel
import android.os.Parcelable

class ApiItem : Parcelable {

    var id: Int = 0
    var title: String = ""
    var summary: String = ""
    var description: String = ""
    var imageUrl: String = ""
    var recYear: String = ""
    var isVideo: Boolean = false
    var isExpanded: Boolean = false
    var isViewed: Int = 0

    constructor(
        id: Int,
        title: String,
        summary: String,
        description: String,
        imageUrl: String,
        recYear: String,
        isVideo: Boolean,
        isExpanded: Boolean,
        isViewed : Int
    ) {
        id.let { this.id = it }
        title.let { this.title = it }
        summary.let { this.summary = it }
        description.let { this.description = it }
        imageUrl.let { this.imageUrl = it }
        recYear.let { this.recYear = it }
        isVideo.let { this.isVideo = it }
        isExpanded.let { this.isExpanded = it }
        isViewed.let { this.isViewed = it }
    }

    /**
     * Leaves every field at its declared default (0, empty strings and false) so callers can set
     * the vars afterwards.
     */
    constructor() {

    }

    /**
     * Reads in write order: an int, five strings, two tagged values cast to Boolean, then an int.
     * A null string read makes the !! throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Boolean::class.java.classLoader) as Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as Boolean,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeString(recYear)
        // writeValue stores a type tag before the boolean, which lets readValue in the Parcel
        // constructor return a Boolean for the cast.
        parcel.writeValue(isVideo)
        parcel.writeValue(isExpanded)
        parcel.writeInt(isViewed)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiItem> {
        override fun createFromParcel(parcel: Parcel): ApiItem {
            return ApiItem(parcel)
        }

        override fun newArray(size: Int): Array<ApiItem?> {
            return arrayOfNulls(size)
        }
    }
}
