/*
 * Single-method callback for a see-more click, taking no arguments.
 */
package com.fenvolin.feelike.listener

interface OnSeeMoreListener {
    fun onSeeMoreClick()
}
