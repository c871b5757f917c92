// Stand-in for the app's API server: the user's own profile (info, options, tags, questions, verifications, photos, preferences, invites).
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Education and cover-photo submissions wait in review (status 3) until the operator ends it with Store.review; the
 * ID card is checked at once (auto_status 1 or 2) from the number itself: 18 characters, a real birth date and the
 * check digit, and no other account verified with it.
 */
class ProfileApi {

    /** A user's album holds at most this many pictures, the cover counted. */
    static final int MAX_PHOTOS = 6;

    static void register(ApiServer api) {
        Store store = api.store;
        // ---- own info
        api.route("PUT", "/api/v1/user/info", call -> {
            update(store, call.user, call.body);
            return null;
        });
        api.route("PUT", "/api/v1/user/info/base", call -> {
            Store.User u = call.user;
            int sex = call.num("sex", 0);
            if (sex != 1 && sex != 2) {
                throw new ApiServer.Fail(1, "请选择性别");
            }
            long birthday;
            try {
                birthday = Long.parseLong(call.need("birthday"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Fail(1, "请选择生日");
            }
            int age = age(birthday);
            if (age < 0) {
                throw new ApiServer.Fail(1, "请选择生日");
            }
            u.country = call.str("country");
            u.province = call.str("province");
            u.city = call.str("city");
            u.sex = sex;
            u.birthday = birthday;
            u.age = age;
            u.basic_info_status = 1;
            return null;
        });
        api.route("POST", "/api/v1/user/recommend", call -> {
            call.user.recommend_open = call.num("is_open", 0) == 1 ? 1 : 0;
            return null;
        });

        // ---- option lists
        api.open("GET", "/api/v1/user/option/city", call -> Options.regions());
        api.open("GET", "/api/v1/user/option/hot/city", call -> paged(call, Options.values(Arrays.asList(Options.HOT_CITIES))));
        api.open("GET", "/api/v1/user/occupation", call -> Options.occupations());
        api.open("GET", "/api/v1/user/option/education", call -> paged(call, Options.educations()));
        api.open("GET", "/api/v1/user/option/height", call -> paged(call, Options.values(Options.range(Options.MIN_HEIGHT, Options.MAX_HEIGHT))));
        api.open("GET", "/api/v1/user/option/constellation", call -> paged(call, Options.values(Arrays.asList(Options.CONSTELLATIONS))));
        api.open("GET", "/api/v1/user/option/age", call -> paged(call, Options.values(Options.range(Options.MIN_AGE, Options.MAX_AGE))));

        // ---- interest tags
        api.route("GET", "/api/v1/user/interest/list", call -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 1; i <= Options.INTERESTS.length; i++) {
                types.add(Options.interest(i));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("interest_list", paged(call, types));
            m.put("my_labels", call.user.labels);
            return m;
        });
        api.route("GET", "/api/v1/user/supplement/list", call -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 1; i <= Options.INTERESTS.length; i++) {
                types.add(Options.interest(i));
            }
            return paged(call, types);
        });
        api.route("GET", "/api/v1/user/interest/common/label/list", call -> {
            int type = interestType(call);
            List<Map<String, Object>> list = new ArrayList<>();
            String[] tags = Options.INTERESTS[type - 1];
            for (int i = 1; i < tags.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("_id", type * 100 + i);
                m.put("content", tags[i]);
                m.put("url", "");
                list.add(m);
            }
            return paged(call, list);
        });
        // Hot tags of a type: the shipped ones and those users added, the most used first.
        api.route("GET", "/api/v1/user/interest/hot/label/list", call -> {
            int type = interestType(call);
            Map<String, Integer> uses = new LinkedHashMap<>();
            for (String tag : Arrays.asList(Options.INTERESTS[type - 1]).subList(1, Options.INTERESTS[type - 1].length)) {
                uses.put(tag, 0);
            }
            for (Store.User u : store.users.values()) {
                for (Store.Label l : u.labels) {
                    if (l.typeId == type && !u.cancelled) {
                        uses.merge(l.content, 1, Integer::sum);
                    }
                }
            }
            List<String> tags = new ArrayList<>(uses.keySet());
            tags.sort((a, b) -> uses.get(b) - uses.get(a));
            List<Map<String, Object>> list = new ArrayList<>();
            for (String tag : tags) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("content", tag);
                list.add(m);
            }
            return paged(call, list);
        });
        api.route("GET", "/api/v1/user/interest/label/list", call -> {
            int type = interestType(call);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Label l : call.user.labels) {
                if (l.typeId == type) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("_id", l._id);
                    m.put("content", l.content);
                    m.put("url", "");
                    list.add(m);
                }
            }
            return paged(call, list);
        });
        // Replaces the user's tags of one type with the "|"-joined list (none when absent); kept tags keep their ids.
        api.route("POST", "/api/v1/user/interest/label", call -> {
            int type = interestType(call);
            LinkedHashSet<String> wanted = new LinkedHashSet<>();
            String given = call.str("lables");
            if (given != null) {
                for (String s : given.split("\\|")) {
                    if (!s.trim().isEmpty()) {
                        wanted.add(s.trim());
                    }
                }
            }
            List<Store.Label> labels = call.user.labels;
            labels.removeIf(l -> l.typeId == type && !wanted.contains(l.content));
            for (Store.Label l : labels) {
                if (l.typeId == type) {
                    wanted.remove(l.content);
                }
            }
            for (String s : wanted) {
                Store.Label l = new Store.Label();
                l._id = store.nextId();
                l.content = s;
                l.typeId = type;
                labels.add(l);
            }
            return null;
        });

        // ---- friend questions
        api.open("GET", "/api/v1/user/question", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String q : Options.QUESTIONS) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("content", q);
                list.add(m);
            }
            return paged(call, list);
        });
        api.open("GET", "/api/v1/user/friend/question/type/list", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < Options.QUESTION_TYPES.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("_id", i + 1);
                m.put("question_type", Options.QUESTION_TYPES[i]);
                list.add(m);
            }
            return paged(call, list);
        });
        api.route("GET", "/api/v1/user/question/list", call -> {
            Store.User u = call.user;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("answer_auth", u.answer_auth);
            m.put("answer_photo", u.answer_photo);
            m.put("description", u.question_description);
            m.put("option", u.question_option);
            m.put("question_type", u.question_type);
            m.put("question_type_id", u.question_type_id);
            m.put("questions", u.questions);
            return m;
        });
        // Sets the three questions (empty ones are dropped; a changed one gets a new id), the type and the limits.
        api.route("PUT", "/api/v1/user/question", call -> {
            Store.User u = call.user;
            int auth = call.num("answer_auth", 0);
            int photo = call.num("answer_photo", 0);
            if (auth == 1 && u.academic_accreditation != 1) {
                throw new ApiServer.Fail(1, "您尚未认证，暂不具备该权限");
            }
            if (photo == 1 && u.life_license_certification != 1) {
                throw new ApiServer.Fail(1, "您尚未上传封面照，暂不具备该权限");
            }
            List<Store.Question> questions = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                String text = call.str("question" + i);
                if (text == null || text.trim().isEmpty()) {
                    continue;
                }
                Store.Question q = null;
                for (Store.Question old : u.questions) {
                    if (old.content.equals(text.trim())) {
                        q = old;
                    }
                }
                if (q == null) {
                    q = new Store.Question();
                    q._id = store.nextId();
                    q.content = text.trim();
                }
                questions.add(q);
            }
            u.questions = questions;
            u.question_option = call.num("question_option", 0);
            u.question_type_id = call.str("question_type_id") == null ? "" : call.str("question_type_id");
            u.question_type = call.str("question_type");
            u.answer_auth = auth;
            u.answer_photo = photo;
            u.question_description = call.str("question_description");
            return null;
        });

        // ---- verifications
        api.route("GET", "/api/v1/user/auth/idcard", call -> orBlank(call.user.idCard));
        api.route("POST", "/api/v1/user/auth/idcard", call -> {
            Store.User u = call.user;
            String number = call.need("id_number").trim().toUpperCase();
            String name = call.need("name").trim();
            Store.Auth a = new Store.Auth();
            a.name = name;
            a.id_number = number;
            a.content = call.str("id_url");
            boolean taken = false;
            for (Store.User other : store.users.values()) {
                taken |= other != u && !other.cancelled && other.idCard != null && other.idCard.auto_status == 1 && number.equals(other.idCard.id_number);
            }
            a.auto_status = validIdNumber(number) && !taken ? 1 : 2;
            a.certification_status = a.auto_status;
            a.remark = a.auto_status == 1 ? null : taken ? "该身份证已被其他账号认证" : "身份校验未通过";
            u.idCard = a;
            u.id_card_certification = a.certification_status;
            return a.auto_status;
        });
        api.route("GET", "/api/v1/user/auth/education", call -> orBlank(call.user.educationAuth));
        api.route("POST", "/api/v1/user/auth/education", call -> {
            Store.User u = call.user;
            Store.Auth a = new Store.Auth();
            a.eduction_time = call.need("eduction_time");
            a.education = call.need("education");
            a.graduate_status = call.need("graduate_status");
            a.school = call.need("school");
            a.code = call.str("code");
            a.content = call.str("education_url");
            if (isEmpty(a.content) && u.educationAuth != null) {
                a.content = u.educationAuth.content;
            }
            if (isEmpty(a.code) && isEmpty(a.content)) {
                throw new ApiServer.Fail(1, "请选择一种认证方式");
            }
            a.certification_status = 3;
            u.educationAuth = a;
            u.academic_accreditation = 3;
            return null;
        });
        api.route("GET", "/api/v1/user/auth/life", call -> orBlank(call.user.life));
        api.route("POST", "/api/v1/user/auth/life", call -> {
            submitCover(store, call.user, call.need("life_url"));
            return null;
        });

        // ---- photos
        api.route("GET", "/api/v1/user/photo/my", call -> {
            Store.User u = call.user;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("using_life_photo_url", u.coverUrl);
            m.put("life_photo", orBlank(u.life));
            m.put("photos", u.photos);
            return m;
        });
        api.route("GET", "/api/v1/user/photo/list", call -> {
            Map<String, Object> photos = new LinkedHashMap<>();
            photos.put("datas", Store.page(call.user.photos, call.num("page", 1), call.num("pageSize", 20)).get("datas"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("photos", photos);
            m.put("certified_photo", call.user.coverUrl);
            return m;
        });
        api.route("POST", "/api/v1/user/photo", call -> {
            Store.User u = call.user;
            String url = call.need("photo_url");
            if (u.photos.size() + (u.life != null ? 1 : 0) >= MAX_PHOTOS) {
                throw new ApiServer.Fail(1, "最多支持" + MAX_PHOTOS + "张照片");
            }
            Store.Photo p = new Store.Photo();
            p._id = store.nextId();
            p.content = url;
            u.photos.add(p);
            store.refreshAlbum(u);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", p._id);
            return m;
        });
        // Withdraws a cover submission that has not passed; the approved cover, if any, stays.
        api.route("DELETE", "/api/v1/user/photo/verify", call -> {
            Store.User u = call.user;
            if (u.life == null || u.life.certification_status == 1) {
                throw new ApiServer.Fail(1, "没有可取消的审核");
            }
            u.life = null;
            if (u.coverUrl != null) {
                u.life = new Store.Auth();
                u.life.certification_status = 1;
                u.life.content = u.coverUrl;
            }
            store.refreshAlbum(u);
            return new LinkedHashMap<>();
        });
        api.route("DELETE", "/api/v1/user/photo/{id}", call -> {
            Store.User u = call.user;
            Store.Photo p = photo(u, call.need("id"));
            u.photos.remove(p);
            store.refreshAlbum(u);
            return new LinkedHashMap<>();
        });
        // Puts an album photo up for review as the cover.
        api.route("POST", "/api/v1/user/photo/{id}/verify", call -> {
            submitCover(store, call.user, photo(call.user, call.need("id")).content);
            return new LinkedHashMap<>();
        });

        // ---- recommendation filter
        api.route("GET", "/api/v1/user/preference", call -> {
            Store.User u = call.user;
            List<Map<String, Object>> cities = new ArrayList<>();
            for (String c : u.cities()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("content", c);
                cities.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sex", u.sexWanted);
            m.put("age_begin", u.ageFrom);
            m.put("age_end", u.ageTo);
            m.put("cities", cities);
            return m;
        });
        api.route("POST", "/api/v1/user/preference", call -> {
            Store.User u = call.user;
            Map<String, Object> f = AccountApi.fields(call, "sex", "age_begin", "age_end", "cities");
            int sex = f.get("sex") == null ? 0 : Integer.parseInt(f.get("sex").toString());
            if (sex < 0 || sex > 2) {
                throw new ApiServer.Fail(1, "性别错误");
            }
            int from = f.get("age_begin") == null ? 0 : Integer.parseInt(f.get("age_begin").toString());
            int to = f.get("age_end") == null ? 0 : Integer.parseInt(f.get("age_end").toString());
            u.sexWanted = sex;
            u.ageFrom = Math.min(from, to);
            u.ageTo = Math.max(from, to);
            u.citiesWanted.clear();
            if (f.get("cities") != null) {
                for (String c : f.get("cities").toString().split("\\|")) {
                    if (!c.trim().isEmpty()) {
                        u.citiesWanted.add(c.trim());
                    }
                }
            }
            return null;
        });

        // ---- invites: an invitee counts once it has passed the ID check, up to the limit; payouts are logged
        api.route("GET", "/api/v1/user/invite/info", call -> {
            Store.User u = call.user;
            List<Map<String, Object>> invited = new ArrayList<>();
            for (Store.User i : invitees(store, u)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("_id", i._id);
                m.put("nick_name", i.nick_name);
                m.put("head_url", i.head_url);
                m.put("id_auth_times", i.id_card_certification == 1 ? 1 : 0);
                m.put("academic_accreditation", i.academic_accreditation == 1 ? 1 : 0);
                m.put("life_license_certification", i.life_license_certification == 1 ? 1 : 0);
                invited.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("invite_code", u.inviteCode);
            m.put("invite_count", invited.size());
            m.put("per_paid", store.invitePerPaid);
            m.put("invite_url", store.inviteUrl + u.inviteCode);
            m.put("rules", store.inviteRules);
            m.put("limit_invite_count", store.inviteLimit);
            m.put("invite_datas", invited);
            return m;
        });
        api.route("GET", "/api/v1/user/exchange/info", call -> {
            Store.User u = call.user;
            List<Map<String, Object>> logs = new ArrayList<>();
            for (int i = store.exchanges.size() - 1; i >= 0; i--) {
                Store.Note n = store.exchanges.get(i);
                if (n.user == u) {
                    Map<String, Object> m = new LinkedHashMap<>(n.fields);
                    m.put("create_time", Store.time(n.time));
                    logs.add(m);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("invite_count", invitees(store, u).size());
            m.put("wait_paid", unpaid(store, u).size() * store.invitePerPaid);
            m.put("exchange_logs", logs);
            return m;
        });
        api.route("POST", "/api/v1/user/exchange", call -> {
            List<Store.User> unpaid = unpaid(store, call.user);
            if (unpaid.isEmpty()) {
                throw new ApiServer.Fail(1, "暂无可兑换的奖励");
            }
            for (Store.User i : unpaid) {
                i.invitePaid = true;
            }
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("money", unpaid.size() * store.invitePerPaid);
            store.exchanges.add(new Store.Note(call.user, null, log));
            return null;
        });
    }

    /**
     * The app's UserInfoResult for the user: the info and the counts of follows, friends, fans and visitors, and how
     * complete the profile is (in percent).
     */
    static Map<String, Object> infoResult(Store store, Store.User u) {
        int follows = 0, fans = 0, friends = 0, visitors = 0;
        for (Store.Follow f : store.follows.values()) {
            follows += f.from == u ? 1 : 0;
            fans += f.to == u ? 1 : 0;
        }
        for (Store.Friend f : store.friends.values()) {
            friends += (f.from == u || f.to == u) && f.status == 4 ? 1 : 0;
        }
        for (Store.Visit v : store.visits) {
            visitors += v.to == u ? 1 : 0;
        }
        Object[] parts = {u.nick_name, isEmpty(u.head_url) ? null : u.head_url, u.basic_info_status == 1 ? u : null,
                u.height > 0 ? u : null, u.constellation, u.hometown_city, u.occupation, u.introduce_oneself_to, u.education,
                u.labels.isEmpty() ? null : u, u.questions.isEmpty() ? null : u, u.album.isEmpty() ? null : u};
        int filled = 0;
        for (Object p : parts) {
            filled += p == null || (p instanceof String && ((String) p).isEmpty()) ? 0 : 1;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("info", u);
        result.put("follow_count", follows);
        result.put("friend_count", friends);
        result.put("my_follow_count", fans);
        result.put("visit_count", visitors);
        result.put("percent", filled * 100 / parts.length);
        return result;
    }

    /** Sets the editable profile fields of PUT /api/v1/user/info that the body holds. */
    private static void update(Store store, Store.User u, JsonElement body) {
        if (body == null || !body.isJsonObject()) {
            return;
        }
        JsonObject o = body.getAsJsonObject();
        u.nick_name = text(o, "nick_name", u.nick_name);
        u.head_url = text(o, "head_url", u.head_url);
        u.constellation = text(o, "constellation", u.constellation);
        u.hometown_province = text(o, "hometown_province", u.hometown_province);
        u.hometown_city = text(o, "hometown_city", u.hometown_city);
        u.occupation = text(o, "occupation", u.occupation);
        u.introduce_oneself_to = text(o, "introduce_oneself_to", u.introduce_oneself_to);
        if (o.has("height") && !o.get("height").isJsonNull()) {
            u.height = o.get("height").getAsInt();
        }
        if (o.has("home_show_status") && !o.get("home_show_status").isJsonNull()) {
            u.home_show_status = o.get("home_show_status").getAsInt();
        }
        if (o.has("nick_name") || o.has("head_url")) {
            store.registerIm(u);
        }
    }

    private static String text(JsonObject o, String name, String old) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : old;
    }

    private static void submitCover(Store store, Store.User u, String url) {
        Store.Auth a = new Store.Auth();
        a.content = url;
        a.certification_status = 3;
        u.life = a;
        store.refreshAlbum(u);
    }

    private static Store.Photo photo(Store.User u, String id) {
        for (Store.Photo p : u.photos) {
            if (String.valueOf(p._id).equals(id)) {
                return p;
            }
        }
        throw new ApiServer.Fail(1, "照片不存在");
    }

    private static List<Store.User> invitees(Store store, Store.User u) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User i : store.users.values()) {
            if (i != u && !i.cancelled && u.inviteCode.equals(i.invitedBy)) {
                list.add(i);
            }
        }
        return list;
    }

    /** Invitees that passed the ID check, within the limit, not yet paid for. */
    private static List<Store.User> unpaid(Store store, Store.User u) {
        List<Store.User> list = new ArrayList<>();
        int counted = 0;
        for (Store.User i : invitees(store, u)) {
            if (i.id_card_certification == 1 && counted++ < store.inviteLimit && !i.invitePaid) {
                list.add(i);
            }
        }
        return list;
    }

    private static int interestType(ApiServer.Call call) {
        int type = call.num("f_user_interest_id", 0);
        if (!Options.isInterest(type)) {
            throw new ApiServer.Fail(1, "兴趣类型不存在");
        }
        return type;
    }

    private static Map<String, Object> paged(ApiServer.Call call, List<?> all) {
        return Store.page(all, call.num("page", 1), call.num("pageSize", 20));
    }

    private static Object orBlank(Store.Auth a) {
        return a == null ? new Store.Auth() : a;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Whole years from the birthday (seconds) to today; -1 for a birthday in the future. */
    static int age(long birthdaySeconds) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthdaySeconds * 1000);
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** An 18-character mainland ID number: 17 digits with a real birth date, and the ISO 7064 check character. */
    static boolean validIdNumber(String n) {
        if (!n.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (n.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != n.charAt(17)) {
            return false;
        }
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return !f.parse(n.substring(6, 14)).after(new java.util.Date());
        } catch (java.text.ParseException e) {
            return false;
        }
    }
}
