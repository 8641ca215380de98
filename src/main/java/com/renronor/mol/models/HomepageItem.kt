/*
 * Keeps an immutable id, name and integer image value and writes them to a Parcel as int, string,
 * int. The Parcel constructor reads them back in that same order.
 */
package com.renronor.mol.models

import android.os.Parcel
import android.os.Parcelable

class HomepageItem : Parcelable {

    val id: Int
    val name: String
    val image: Int

    constructor(id: Int, name: String, image: Int) {
        this.id = id
        this.name = name
        this.image = image
    }

    /**
     * Gives an empty item: id 0, empty name and image 0.
     */
    constructor() : this(0, "", 0)

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomepageItem> {
        override fun createFromParcel(parcel: Parcel): HomepageItem {
            return HomepageItem(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<HomepageItem?> {
            return arrayOfNulls(size)
        }
    }
}
