package com.renronor.mol.models

class UserRequest {
    var idsNumber: String = ""
    var ministryNumber: String = ""
    var createdDate: String = ""
    var approvedDate: String = ""
    var fullName: String = ""
    var status: String = ""
    var IDENTITY_VALIDITY: String = ""
    var IDENTITY_NBR: String = ""
    var visaNumber: String = ""
    var visaProductionDate: String = ""
    var visaExpiryDate: String = ""
}
