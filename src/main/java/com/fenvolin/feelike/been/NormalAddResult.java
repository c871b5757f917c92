package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 通常请求返回bean
 * </pre>
 */
public class NormalAddResult {

    /**
     * Reads 0 when the response carries no _id.
     */
    public int _id;
}
