/*
 * Carries one like id in a public int field.
 */
package com.fenvolin.feelike.circle.bean;

public class LikeResult {

    /**
     * like_id : 1
     */

    public int like_id;
}
