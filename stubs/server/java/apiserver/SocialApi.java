// Stand-in for the app's API server: other users (home page, recommendations, visits), follows, friends and their applications, blocks and reports.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Friend relations (Store.Friend): an application waits (1) until the other user accepts (4) or rejects (3) it; either
 * friend may delete the friendship (0, the record goes); anyone may block another (5) and lift it again (4 in the
 * app's call), which restores what was there before. A relation id the app sends in a path may be the record's id or
 * the other user's id (the app does both); the two come from one sequence, so they don't collide.
 */
class SocialApi {

    static void register(ApiServer api) {
        Store store = api.store;
        // ---- other users
        api.route("GET", "/api/v1/feed/user/{id}/info", call -> {
            Store.User u = store.live(Integer.parseInt(call.need("id")));
            store.recordVisit(call.user, u);
            return store.detail(u, call.user);
        });
        // Today's recommendations: other users who pass the viewer's filter, in an order fixed for the viewer and
        // the day, at most dailyRecommend of them; past them feed_data is null and the day's summary follows.
        api.route("GET", "/api/v1/feed/user/list", call -> {
            Store.User me = call.user;
            List<Store.User> picks = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (recommendable(store, me, u)) {
                    picks.add(u);
                }
            }
            String today = Store.time(System.currentTimeMillis()).substring(0, 10);
            Collections.shuffle(picks, new Random((today + "/" + me._id).hashCode()));
            picks = picks.subList(0, Math.min(picks.size(), store.dailyRecommend));
            int page = call.num("page", 1);
            int pageSize = call.num("pageSize", 5);
            Map<String, Object> result = new LinkedHashMap<>();
            if ((page - 1) * pageSize < picks.size()) {
                List<Object> views = new ArrayList<>();
                for (Store.User u : picks) {
                    views.add(store.detail(u, me));
                }
                result.put("feed_data", Store.page(views, page, pageSize));
            } else {
                result.put("feed_data", null);
            }
            int follows = 0, applies = 0;
            for (Store.Follow f : store.follows.values()) {
                follows += f.from == me && Store.isToday(f.time) ? 1 : 0;
            }
            for (Store.Friend f : store.friends.values()) {
                applies += f.from == me && f.status != 5 && Store.isToday(f.time) ? 1 : 0;
            }
            result.put("notice", store.notice);
            result.put("banners", store.banners);
            result.put("recommend_time", today);
            result.put("follow_count", follows);
            result.put("apply_friend_count", applies);
            return result;
        });
        api.route("GET", "/api/v1/feed/user/today/visit/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Store.Visit v : visits(store, call.user, true)) {
                if (Store.isToday(v.last)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("last_update_time", Store.time(v.last));
                    m.put("fuser", store.detail(v.to, call.user));
                    list.add(m);
                }
            }
            return paged(call, list);
        });
        // is_visit 0: the users I looked at; 1: those who looked at me.
        api.route("GET", "/api/v1/user/visit/list", call -> {
            boolean mine = call.num("is_visit", 0) == 0;
            List<Store.Visit> visits = visits(store, call.user, mine);
            List<Object> list = new ArrayList<>();
            int today = 0, total = 0;
            for (Store.Visit v : visits) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("last_update_time", Store.time(v.last));
                m.put("visit_count", v.count);
                m.put(mine ? "fuser_visit" : "fuser", store.simple(mine ? v.to : v.from, call.user));
                list.add(m);
                today += Store.isToday(v.last) ? 1 : 0;
                total += v.count;
            }
            Map<String, Object> result = paged(call, list);
            result.put("today_count", today);
            result.put("total_visit_count", total);
            return result;
        });

        // ---- follows
        api.route("POST", "/api/v1/user/follow/add", call -> {
            Store.User to = store.live(call.num("f_to_user_id", 0));
            if (to == call.user) {
                throw new ApiServer.Fail(1, "不能关注自己");
            }
            Store.Follow f = store.follow(call.user, to);
            if (f == null) {
                f = new Store.Follow();
                f._id = store.nextId();
                f.from = call.user;
                f.to = to;
                f.time = System.currentTimeMillis();
                store.follows.put(f._id, f);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", f._id);
            return m;
        });
        api.route("DELETE", "/api/v1/user/follow/{id}", call -> {
            Store.Follow f = store.follow(call.user, store.user(Integer.parseInt(call.need("id"))));
            if (f != null) {
                store.follows.remove(f._id);
            }
            return null;
        });
        // is_follow 1: the users I follow; 0: my fans.
        api.route("GET", "/api/v1/user/follow/list", call -> {
            Store.User me = call.user;
            boolean mine = call.num("is_follow", 1) == 1;
            List<Object> list = new ArrayList<>();
            List<Store.Follow> follows = new ArrayList<>(store.follows.values());
            Collections.reverse(follows);
            for (Store.Follow f : follows) {
                if (mine ? f.from != me : f.to != me) {
                    continue;
                }
                Store.User other = mine ? f.to : f.from;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("friend_status", store.friendStatus(me, other));
                if (mine) {
                    m.put("fuser", store.simple(other, me));
                    m.put("followDay", (int) ((System.currentTimeMillis() - f.time) / 86400000L));
                } else {
                    Store.Visit v = store.visit(other, me);
                    m.put("fuser_f", store.simple(other, me));
                    m.put("fuser_f_last_visit_time", v == null ? null : Store.time(v.last));
                }
                list.add(m);
            }
            return paged(call, list);
        });

        // ---- friends
        // is_friend 1: my friends; 0: the applications waiting for my answer.
        api.route("GET", "/api/v1/user/friend/list", call -> {
            Store.User me = call.user;
            boolean friends = call.num("is_friend", 1) == 1;
            List<Object> list = new ArrayList<>();
            for (Store.Friend f : newestFirst(store)) {
                if (friends ? f.status == 4 && (f.from == me || f.to == me) : f.status == 1 && f.to == me) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("_id", f._id);
                    m.put("fuser_friend", store.simple(f.other(me), me));
                    m.put("last_update_time", Store.time(f.time));
                    list.add(m);
                }
            }
            return paged(call, list);
        });
        api.route("GET", "/api/v1/user/black/friend/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Store.Friend f : newestFirst(store)) {
                if (f.status == 5 && f.blocker == call.user) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("fuser_friend", store.simple(f.other(call.user), call.user));
                    list.add(m);
                }
            }
            return paged(call, list);
        });
        // Applies with answers to the target's questions (each needs an answer) and an optional message.
        api.route("POST", "/api/v1/user/friend/apply", call -> {
            Store.User me = call.user;
            Map<String, Object> req = AccountApi.fields(call, "f_to_user_id", "question_1_id", "question_1_answer",
                    "question_2_id", "question_2_answer", "question_3_id", "question_3_answer", "living_message");
            Store.User to = store.live(req.get("f_to_user_id") == null ? 0 : Integer.parseInt(req.get("f_to_user_id").toString()));
            if (to == me) {
                throw new ApiServer.Fail(1, "不能添加自己为好友");
            }
            Store.Friend f = store.friend(me, to);
            if (f != null && f.status == 5) {
                throw new ApiServer.Fail(1, f.blocker == me ? "请先将对方移出黑名单" : "对方已将你拉黑");
            }
            if (f != null && f.status == 4) {
                throw new ApiServer.Fail(1, "你们已经是好友");
            }
            if (f != null && f.status == 1 && f.to == me) {
                throw new ApiServer.Fail(1, "对方已向你发出好友申请，请先处理");
            }
            if (to.answer_auth == 1 && me.academic_accreditation != 1) {
                throw new ApiServer.Fail(1, "对方暂不接受未完成身份和学历认证的用户答题。");
            }
            if (to.answer_photo == 1 && me.life_license_certification != 1) {
                throw new ApiServer.Fail(1, "对方暂不接受未进行封面照认证的用户答题。");
            }
            String[] answers = new String[3];
            for (int i = 0; i < to.questions.size() && i < 3; i++) {
                Store.Question q = to.questions.get(i);
                for (int n = 1; n <= 3; n++) {
                    Object id = req.get("question_" + n + "_id");
                    Object answer = req.get("question_" + n + "_answer");
                    if (id != null && id.toString().equals(String.valueOf(q._id)) && answer != null && !answer.toString().trim().isEmpty()) {
                        answers[i] = answer.toString().trim();
                    }
                }
                if (answers[i] == null) {
                    throw new ApiServer.Fail(1, "请输入问题答案");
                }
            }
            if (f == null || f.status != 1) {
                if (f != null) {
                    store.friends.remove(f._id);
                }
                f = store.newFriend(me, to, 1);
            }
            for (int i = 0; i < 3; i++) {
                f.contents[i] = i < to.questions.size() ? to.questions.get(i).content : null;
                f.answers[i] = answers[i];
            }
            Object message = req.get("living_message");
            f.message = message == null ? null : message.toString();
            f.time = System.currentTimeMillis();
            return null;
        });
        api.route("GET", "/api/v1/user/friend/apply/{id}", call -> {
            Store.User me = call.user;
            Store.Friend f = store.friendFor(me, Integer.parseInt(call.need("id")));
            if (f == null) {
                throw new ApiServer.Fail(1, "申请不存在");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", f._id);
            m.put("friend_status", f.status);
            m.put("fuser_friend", store.simple(f.other(me), me));
            m.put("last_update_time", Store.time(f.time));
            m.put("living_message", f.message);
            for (int i = 0; i < 3; i++) {
                m.put("question_" + (i + 1) + "_answer", f.answers[i]);
                m.put("question_" + (i + 1) + "_content", f.contents[i]);
            }
            return m;
        });
        // friend_status 0 deletes a friend (a block stays), 3 rejects and 4 accepts an application, 5 blocks, 4 on a block lifts it.
        api.route("POST", "/api/v1/user/friend/process/{id}", call -> {
            Store.User me = call.user;
            int id = Integer.parseInt(call.need("id"));
            Store.Friend f = store.friendFor(me, id);
            int status = call.num("friend_status", -1);
            if (status == 5) {
                if (f == null) {
                    Store.User other = store.user(id);
                    if (other == me) {
                        throw new ApiServer.Fail(1, "不能拉黑自己");
                    }
                    f = store.newFriend(me, other, 0);
                }
                if (f.status != 5) {
                    f.before = f.status;
                    f.status = 5;
                    f.blocker = me;
                }
                return null;
            }
            if (f == null) {
                throw new ApiServer.Fail(1, "对方不是你的好友");
            }
            if (status == 0 && f.status == 4) {
                store.friends.remove(f._id);
            } else if (status == 0 && f.status == 5 && f.before == 4) {
                f.before = 0;
            } else if (status == 4 && f.status == 5 && f.blocker == me) {
                f.status = f.before;
                f.blocker = null;
                if (f.status == 0) {
                    store.friends.remove(f._id);
                }
            } else if ((status == 3 || status == 4) && f.status == 1 && f.to == me) {
                f.status = status;
                f.time = System.currentTimeMillis();
            } else {
                throw new ApiServer.Fail(1, "操作无效");
            }
            return null;
        });
        api.route("POST", "/api/v1/user/friend/reamrk/{id}", call -> {
            Store.User me = call.user;
            Store.Friend f = store.friendFor(me, Integer.parseInt(call.need("id")));
            if (f == null || store.friendId(me, f.other(me)) == 0) {
                throw new ApiServer.Fail(1, "对方不是你的好友");
            }
            String name = call.str("remark_name");
            name = name == null || name.trim().isEmpty() ? null : name.trim();
            if (me == f.from) {
                f.fromRemark = name;
            } else {
                f.toRemark = name;
            }
            return null;
        });
        // Reminds a user who has no friend questions yet to write some; once a day per pair is enough.
        api.route("POST", "/api/v1/user/remind/question/{to_user_id}", call -> {
            Store.User to = store.live(Integer.parseInt(call.need("to_user_id")));
            if (to == call.user) {
                throw new ApiServer.Fail(1, "不能提醒自己");
            }
            if (!to.questions.isEmpty()) {
                throw new ApiServer.Fail(1, "对方已设置试题");
            }
            store.reminders.add(call.user._id + ">" + to._id + ">" + Store.time(System.currentTimeMillis()).substring(0, 10));
            return null;
        });
        api.route("POST", "/api/v1/user/friend/report/{userid}", call -> {
            Store.User about = store.user(Integer.parseInt(call.need("userid")));
            Map<String, Object> f = AccountApi.fields(call, "reason", "explain", "images");
            if (f.get("reason") == null || f.get("reason").toString().trim().isEmpty()) {
                throw new ApiServer.Fail(1, "请选择举报原因");
            }
            store.reports.add(new Store.Note(call.user, about, f));
            return null;
        });
    }

    /** Whether the viewer is shown the user today: someone else, active, with basic info, visible, not blocked either way, and within the viewer's filter. */
    private static boolean recommendable(Store store, Store.User me, Store.User u) {
        if (u == me || u.cancelled || u.banned || u.basic_info_status != 1 || u.recommend_open == 1 || store.friendStatus(me, u) == 5) {
            return false;
        }
        if (me.sexWanted != 0 && u.sex != me.sexWanted) {
            return false;
        }
        if (u.age < me.ageFrom || (me.ageTo < 34 && u.age > me.ageTo)) {
            return false;
        }
        List<String> cities = me.cities();
        if (cities.isEmpty()) {
            return true;
        }
        for (String c : cities) {
            if (c.equals(u.city) || c.equals(u.province) || c.equals(showCity(u.province, u.city))) {
                return true;
            }
        }
        return false;
    }

    /** The region as the app shows it and puts it in the filter: "province city", or one name where they agree. */
    static String showCity(String province, String city) {
        String p = province == null ? "" : province.trim();
        String c = city == null ? "" : city.trim();
        if (p.isEmpty()) {
            return c;
        }
        if (c.isEmpty() || place(p).equals(place(c))) {
            return p;
        }
        return p + " " + c;
    }

    private static String place(String name) {
        return name.endsWith("省") || name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    /** The visits the user made (mine) or received, the latest first. */
    private static List<Store.Visit> visits(Store store, Store.User u, boolean mine) {
        List<Store.Visit> list = new ArrayList<>();
        for (Store.Visit v : store.visits) {
            if (mine ? v.from == u : v.to == u) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingLong((Store.Visit v) -> v.last).reversed());
        return list;
    }

    private static List<Store.Friend> newestFirst(Store store) {
        List<Store.Friend> list = new ArrayList<>(store.friends.values());
        list.sort(Comparator.comparingLong((Store.Friend f) -> f.time).reversed());
        return list;
    }

    private static Map<String, Object> paged(ApiServer.Call call, List<?> all) {
        return Store.page(all, call.num("page", 1), call.num("pageSize", 20));
    }
}
