/*
 * Holds the single integer result of a recall request.
 */
package com.fenvolin.feelike.message;

public class SendRecallMessageResult {
    public int data;
}
