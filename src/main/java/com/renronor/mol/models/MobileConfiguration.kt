/*
 * Holds an id with a name and value string pair and moves it through an Android Parcel as int,
 * string, string. The Parcel constructor reads them back in that same order.
 */
package com.renronor.mol.models

import android.os.Parcel
import android.os.Parcelable

class MobileConfiguration : Parcelable {
    var id: Int = 0
    var name: String = ""
    var value: String = ""

    constructor(
        id: Int,
        name: String,
        value: String,
    ) {
        id.let { this.id = it }
        name.let { this.name = it }
        value.let { this.value = it }
    }

    constructor() {

    }

    /**
     * A null name makes the !! throw NullPointerException, while a null value is replaced by an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MobileConfiguration> {
        override fun createFromParcel(parcel: Parcel): MobileConfiguration {
            return MobileConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<MobileConfiguration?> {
            return arrayOfNulls(size)
        }
    }


}
