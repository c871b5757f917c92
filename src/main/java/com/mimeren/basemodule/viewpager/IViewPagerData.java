/*
 * Supplies the image address that the pager's default page loads for each item.
 */
package com.mimeren.basemodule.viewpager;

/**==========================
 *描述：用于 ViewPager 加载网络图片时实体类一定要实现此接口
 =============================*/
public interface IViewPagerData {
    String getImgUrl();
}
