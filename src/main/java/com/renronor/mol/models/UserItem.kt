package com.renronor.mol.models

/**
 * The logged-in user; the app stores it with Gson under "user".
 */
class UserItem {
    var id: Int = 0
    var email: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var mobile: String = ""
}
