/*
 * Carries a follow change: the user id, whether they are followed, and a follow id.
 */
package com.fenvolin.feelike.constant

class FollowUserEvent constructor(val userId: Int, val isFollow: Boolean, val followId: Int)
