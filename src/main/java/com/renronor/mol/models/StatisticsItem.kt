package com.renronor.mol.models

class StatisticsItem {
    var year: String = ""
    var apiItems: MutableList<ApiItem> = ArrayList()
}
