/*
 * A CommonContentBean with an int _id and an int is_certified added.
 */
package com.fenvolin.feelike.user.bean;

import com.fenvolin.feelike.been.CommonContentBean;

public class PhotoData extends CommonContentBean {
    public int _id;
    public int is_certified;
}
