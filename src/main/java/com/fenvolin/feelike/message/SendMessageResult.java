/*
 * Plain holder for a send outcome: status code, message id and time tag.
 */
package com.fenvolin.feelike.message;

public class SendMessageResult {
    public int send_status;
    public long msgid;
    public long timetag;
}
