package com.renronor.mol.models

class RequestItem {
    var dKey: Int = 0
    var idsNumber: String = ""
    var ministryNumber: String = ""
}
