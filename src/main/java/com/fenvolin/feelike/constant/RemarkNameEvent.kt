/*
 * Pairs a user id with a remark name, which can still be reassigned after construction.
 */
package com.fenvolin.feelike.constant

class RemarkNameEvent constructor(val userId: Int, var remark_name: String)
