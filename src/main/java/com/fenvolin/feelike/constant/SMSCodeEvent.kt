/*
 * Carries a single success flag, set by the constructor and changeable later through setSuccess;
 * isSuccess reads it back.
 */
package com.fenvolin.feelike.constant

class SMSCodeEvent constructor(isSuccess: Boolean) {

    private var isSuccess: Boolean = false

    init {
        this.isSuccess = isSuccess
    }

    fun setSuccess(isSuccess: Boolean) {
        this.isSuccess = isSuccess
    }

    fun isSuccess(): Boolean {
        return isSuccess
    }
}
