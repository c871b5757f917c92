/*
 * One photo entry: its numeric _id and its content string.
 */
package com.fenvolin.feelike.been;

public class MyPhoto {

    public int _id;

    public String content;
}
