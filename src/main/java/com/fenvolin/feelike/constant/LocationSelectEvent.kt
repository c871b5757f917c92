/*
 * Carries a chosen province, city and detail, plus an update-location flag.
 */
package com.fenvolin.feelike.constant

class LocationSelectEvent constructor(
    val isUpdateLocation: Boolean,
    val province: String,
    val city: String,
    val detail: String
)
