/*
 * Visitor list result: the guests in datas plus the totals count, today_count and
 * total_visit_count.
 */
package com.fenvolin.feelike.user.bean;

import java.util.List;

public class GetGuestResult {

    public List<GuestBean> datas;
    public int count;
    public int today_count;
    public int total_visit_count;

    public static class GuestBean {
        public String last_update_time;
        public int visit_count;
        private UserSimpleBean fuser_visit;
        private UserSimpleBean fuser;

        // Prefers fuser_visit, then fuser; falls back to an empty user
        public UserSimpleBean getUser() {
            // A user counts only if it is non-null and get_id() is above 0. For example,
            // fuser_visit with id 0 and fuser with id 5 returns fuser. The method never returns
            // null.
            if (fuser_visit != null && fuser_visit.get_id() > 0) {
                return fuser_visit;
            }

            if (fuser != null && fuser.get_id() > 0) {
                return fuser;
            }

            return new UserSimpleBean();
        }
    }
}
