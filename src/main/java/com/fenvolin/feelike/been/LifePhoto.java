package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 审核图片 bean
 * </pre>
 */
public class LifePhoto {

    /**
     * The field names are the JSON keys, and a missing status reads 0.
     */
    public int certification_status;

    public String content;
}
