package com.fenvolin.feelike.net;

import java.util.List;

/**
 * <pre>
 * desc   : 分页列表结构
 * </pre>
 * count is the total on the server, datas the items of one page.
 */
public class CommonListResultBean<T> {

    private int count;
    private List<T> datas;

    public CommonListResultBean() {
    }

    public CommonListResultBean(int count, List<T> datas) {
        this.count = count;
        this.datas = datas;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
