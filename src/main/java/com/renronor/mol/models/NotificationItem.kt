/*
 * Holds an int id, four strings and an int isRead, and sends them through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same order: an int, three strings, a
 * tagged value, then one string.
 */
package com.renronor.mol.models

import android.os.Parcel
import android.os.Parcelable

class  NotificationItem : Parcelable {

    var id: Int = 0
    var text: String = ""
    var notificationDateTime: String = ""
    var phoneNumber: String = ""
    var isRead: Int = 0
    var description: String = ""


    constructor(
        id: Int,
        text: String,
        notificationDateTime: String,
        phoneNumber: String,
        isRead: Int,
        description: String,
    ) {
        id.let { this.id = it }
        text.let { this.text = it }
        notificationDateTime.let { this.notificationDateTime = it }
        phoneNumber.let { this.phoneNumber = it }
        isRead.let { this.isRead = it }
        description.let { this.description = it }
    }

    /**
     * Leaves the ints at 0 and the strings empty.
     */
    constructor() {

    }

    /**
     * isRead comes back through readValue and a cast to Int, which matches the tagged Int that
     * writeValue stores in writeToParcel. Any null string read makes the !! throw
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Boolean::class.java.classLoader) as Int,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(text)
        parcel.writeString(notificationDateTime)
        parcel.writeString(phoneNumber)
        parcel.writeValue(isRead)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationItem> {
        override fun createFromParcel(parcel: Parcel): NotificationItem {
            return NotificationItem(parcel)
        }

        override fun newArray(size: Int): Array<NotificationItem?> {
            return arrayOfNulls(size)
        }
    }
}
