package com.renronor.mol.models

class OfficeItem {
    var id: Int = 0
    var title: String = ""
    var number: String = ""
    var mobileNumber: String = ""
}
