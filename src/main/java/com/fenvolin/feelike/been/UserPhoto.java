package com.fenvolin.feelike.been;

public class UserPhoto extends CommonContentBean {

    public int is_certified;

    public int is_recomend;
}
