// Stand-in for the app's API server: its in-memory state (users, logins, SMS codes), shared by every endpoint group.
package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** An SMS code is good for this long, and only once; a newer code replaces an older one. */
    public static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    /** A user as the app's UserInfoDetailBean reads it; transient fields stay on the server. */
    public static class User {
        public int _id;
        public String accid;
        public String nick_name;
        public String head_url = "";
        public String phone;
        public int sex;
        public int age;
        public String province;
        public String city;
        public int basic_info_status;
        public String country;
        public int height;
        public String constellation;
        public String hometown_province;
        public String hometown_city;
        public String school;
        public String education;
        public String eduction_time;
        public String graduate_status;
        /** How the home page shows the education: 1 with its time, 2 without, 0 not at all. */
        public int home_show_status;
        public String occupation;
        public String introduce_oneself_to;
        public double last_update_dimension;
        public double last_update_longitude;
        /** 1: the cover is kept off the home page and the user is not recommended to others. */
        public int recommend_open;
        public String wx_openid;
        public int answer_auth;
        public int answer_photo;
        public String question_description;
        public int question_option;
        public String question_type;
        /** Each is the status of the newest submission: 0 none, 1 passed, 2 failed, 3 in review. */
        public int academic_accreditation;
        public int id_card_certification;
        public int life_license_certification;
        /** The approved cover (is_certified 1) and then the album photos; see refreshAlbum. */
        public List<Photo> album = new ArrayList<>();
        public List<Label> labels = new ArrayList<>();
        public List<Question> questions = new ArrayList<>();
        transient String imToken;
        transient String invitedBy;
        transient String inviteCode;
        /** Seconds since the epoch, as the app sends it. */
        transient long birthday;
        transient String question_type_id = "";
        transient boolean cancelled;
        /** Set by the operator: others see the account as banned (status 2). */
        public transient boolean banned;
        transient final List<Photo> photos = new ArrayList<>();
        transient Auth idCard;
        transient Auth educationAuth;
        /** The newest cover submission; coverUrl is the approved cover in use, if any. */
        transient Auth life;
        transient String coverUrl;
        transient int sexWanted;
        transient int ageFrom = 17;
        transient int ageTo = 34;
        transient final List<String> citiesWanted = new ArrayList<>();
        transient boolean invitePaid;

        /** The filter's cities: those saved, or the user's own region while none is saved. */
        List<String> cities() {
            String own = SocialApi.showCity(province, city);
            return citiesWanted.isEmpty() && !own.isEmpty() ? Collections.singletonList(own) : citiesWanted;
        }
    }

    /** An album photo (UserPhoto / PhotoData / MyPhoto). */
    public static class Photo {
        public int _id;
        public String content;
        public int is_certified;
    }

    /** An interest tag of a user; typeId is its interest type. */
    public static class Label {
        public int _id;
        public String content;
        transient int typeId;
    }

    /** One of a user's three friend questions. */
    public static class Question {
        public int _id;
        public String content;
    }

    /** A verification: the ID card (name, id_number, auto_status), the education or the cover photo (content is its url). */
    public static class Auth {
        public int certification_status;
        public int auto_status;
        public String content;
        public String remark;
        public String name;
        public String id_number;
        public String code;
        public String education;
        public String eduction_time;
        public String graduate_status;
        public String school;
    }

    public static class Follow {
        int _id;
        User from;
        User to;
        long time;
    }

    /**
     * The relation of two users: an application from one to the other (status 1 waiting, 3 rejected), a friendship
     * (4), or a block (5, by blocker; before is the status it replaced). Each side's remark name for the other is kept
     * here too.
     */
    public static class Friend {
        int _id;
        User from;
        User to;
        int status;
        int before;
        User blocker;
        String[] contents = new String[3];
        String[] answers = new String[3];
        String message;
        long time;
        String fromRemark;
        String toRemark;

        User other(User u) {
            return u == from ? to : from;
        }
    }

    public static class Visit {
        User from;
        User to;
        int count;
        long last;
    }

    /** A report of a user, a feedback message or an invite payout, kept for whoever reads the server's state. */
    public static class Note {
        public final User user;
        public final User about;
        public final Map<String, Object> fields;
        public final long time = System.currentTimeMillis();

        Note(User user, User about, Map<String, Object> fields) {
            this.user = user;
            this.about = about;
            this.fields = fields;
        }
    }

    /** A stored upload: its bytes and content type. */
    public static class StoredFile {
        final byte[] bytes;
        final String type;

        StoredFile(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** An upload token: good once, for one key, for a limited time. */
    static class Upload {
        final String key;
        final long expires;

        Upload(String key, long expires) {
            this.key = key;
            this.expires = expires;
        }
    }

    /** One SMS the server "sent": a test or a person reads the code here or in the server's log. */
    public static class Sms {
        public final String phone;
        public final String code;
        final long time;
        boolean used;

        Sms(String phone, String code, long time) {
            this.phone = phone;
            this.code = code;
            this.time = time;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Users and friend relations draw their ids from this one sequence, so an id the app sends names one of them only. */
    private int nextUserId = 1;

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone) && !u.cancelled) {
                return u;
            }
        }
        return null;
    }

    public User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiServer.Fail(1, "用户不存在");
        }
        return u;
    }

    public User newUser(String phone) {
        User u = new User();
        u._id = nextUserId++;
        u.phone = phone;
        u.accid = "feelike" + u._id;
        u.nick_name = "用户" + u._id;
        u.imToken = secret(16);
        u.inviteCode = Integer.toString(100000 + u._id, 36).toUpperCase();
        users.put(u._id, u);
        return u;
    }

    /** A new login token for the user. */
    public String login(User u) {
        String token = secret(24);
        tokens.put(token, u);
        return token;
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    /** Gives the IM stand-in the user's IM account, so the app's IM login with it succeeds. */
    public void registerIm(User u) {
        com.netease.nimlib.sdk.NimServer.registerAccount(u.accid, u.imToken);
        com.netease.nimlib.sdk.NimServer.setUserInfo(u.accid, u.nick_name, u.head_url);
    }

    /** "Sends" a new code to the phone: it goes to the outbox and the log. */
    public String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        outbox.add(new Sms(phone, code, System.currentTimeMillis()));
        System.out.println("SMS to " + phone + ": code " + code);
        return code;
    }

    /** Takes the newest code sent to the phone; a wrong, used or stale code is refused. */
    public void checkCode(String phone, String code) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms sms = outbox.get(i);
            if (sms.phone.equals(phone)) {
                if (sms.used || !sms.code.equals(code) || System.currentTimeMillis() - sms.time > CODE_LIFETIME_MS) {
                    break;
                }
                sms.used = true;
                return;
            }
        }
        throw new ApiServer.Fail(1, "验证码错误");
    }

    public String lastCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).phone.equals(phone)) {
                return outbox.get(i).code;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- profiles, relations and settings

    /** The released app: its version, the oldest version still allowed (older ones must update), notes and link. */
    public String appVersion = "1.0";
    public String appMinVersion = "1.0";
    public String appChangeLog = "";
    public String appDownloadUrl = "market://details?id=com.fenvolin.feelike";
    /**
     * The notice bar ({content, target_url}; none by default) and the banners of the recommend feed's end card
     * ({img_url, content_type, target_url}): one of each kind the app opens (1 a web page, here without an address,
     * 2 identity check, 3 my questions, 4 publish a post), as the app's looping banner needs at least one.
     */
    public Map<String, Object> notice;
    public final List<Map<String, Object>> banners = new ArrayList<>();

    {
        for (int type = 1; type <= 4; type++) {
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("img_url", "");
            banner.put("content_type", type);
            banner.put("target_url", "");
            banners.add(banner);
        }
    }
    /** How many users one user is recommended a day. */
    public int dailyRecommend = 20;
    /** Invite rewards: money per invitee who passed the ID check, counted up to limit. */
    public int invitePerPaid = 10;
    public int inviteLimit = 10;
    public String inviteRules = "成功邀请好友注册并通过身份认证，每人可获得相应奖励，最多计入前 10 人。";
    public String inviteUrl = "https://www.app.example/invite/";

    public final Map<Integer, Follow> follows = new LinkedHashMap<>();
    public final Map<Integer, Friend> friends = new LinkedHashMap<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<Note> reports = new ArrayList<>();
    public final List<Note> feedbacks = new ArrayList<>();
    public final List<Note> exchanges = new ArrayList<>();
    /** Reminders to write friend questions: "from>to>day". */
    public final java.util.Set<String> reminders = new java.util.HashSet<>();
    final Map<String, Upload> uploads = new HashMap<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    private int nextId = 1;

    /** Ids of photos, labels, questions and follows. */
    int nextId() {
        return nextId++;
    }

    public User userByOpenid(String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.wx_openid) && !u.cancelled) {
                return u;
            }
        }
        return null;
    }

    /** A user another user may look at: a banned account answers status 2, a cancelled one 3. */
    public User live(int id) {
        User u = user(id);
        if (u.cancelled) {
            throw new ApiServer.Fail(3, "该用户已注销");
        }
        if (u.banned) {
            throw new ApiServer.Fail(2, "该用户已被封禁");
        }
        return u;
    }

    /** Ends every login of the user. */
    public void logoutAll(User u) {
        tokens.values().removeIf(v -> v == u);
    }

    /** Closes the account: its logins, phone, WeChat and relations go; others see it as cancelled. */
    public void cancel(User u) {
        logoutAll(u);
        u.cancelled = true;
        follows.values().removeIf(f -> f.from == u || f.to == u);
        friends.values().removeIf(f -> f.from == u || f.to == u);
        visits.removeIf(v -> v.from == u || v.to == u);
    }

    /** Creates a friend relation record with an id from the user sequence. */
    public Friend newFriend(User from, User to, int status) {
        Friend f = new Friend();
        f._id = nextUserId++;
        f.from = from;
        f.to = to;
        f.status = status;
        f.time = System.currentTimeMillis();
        friends.put(f._id, f);
        return f;
    }

    public Follow follow(User from, User to) {
        for (Follow f : follows.values()) {
            if (f.from == from && f.to == to) {
                return f;
            }
        }
        return null;
    }

    public Friend friend(User a, User b) {
        for (Friend f : friends.values()) {
            if ((f.from == a && f.to == b) || (f.from == b && f.to == a)) {
                return f;
            }
        }
        return null;
    }

    /** The relation named by an id the app sends: one of u's relation records, or else the relation with that user. */
    Friend friendFor(User u, int id) {
        Friend f = friends.get(id);
        if (f != null && (f.from == u || f.to == u)) {
            return f;
        }
        return users.containsKey(id) ? friend(u, users.get(id)) : null;
    }

    /** The friend_id the app sees: the record's id while the two are friends (also when one has blocked the other). */
    public int friendId(User viewer, User other) {
        Friend f = friend(viewer, other);
        return f != null && (f.status == 4 || (f.status == 5 && f.before == 4)) ? f._id : 0;
    }

    public int friendStatus(User viewer, User other) {
        Friend f = friend(viewer, other);
        return f == null ? 0 : f.status;
    }

    /** The remark name the viewer gave the other user. */
    public String remark(User viewer, User other) {
        Friend f = friend(viewer, other);
        return f == null ? null : viewer == f.from ? f.fromRemark : f.toRemark;
    }

    public Visit visit(User from, User to) {
        for (Visit v : visits) {
            if (v.from == from && v.to == to) {
                return v;
            }
        }
        return null;
    }

    /** Records that one user looked at another's page. */
    public void recordVisit(User from, User to) {
        if (from == to) {
            return;
        }
        Visit v = visit(from, to);
        if (v == null) {
            v = new Visit();
            v.from = from;
            v.to = to;
            visits.add(v);
        }
        v.count++;
        v.last = System.currentTimeMillis();
    }

    /** The album the app shows: the approved cover first (is_certified 1), then the photos. */
    void refreshAlbum(User u) {
        u.album.clear();
        if (u.coverUrl != null) {
            Photo cover = new Photo();
            cover.content = u.coverUrl;
            cover.is_certified = 1;
            u.album.add(cover);
        }
        u.album.addAll(u.photos);
        u.life_license_certification = u.coverUrl != null ? 1 : u.life == null ? 0 : u.life.certification_status;
    }

    /**
     * Ends the review of a user's education ("education") or cover photo ("life") submission, as the operator would:
     * passed or failed with a remark. A passed education fills the profile; a passed cover becomes the cover.
     */
    public synchronized void review(int userId, String kind, boolean pass, String remark) {
        User u = user(userId);
        Auth a = "education".equals(kind) ? u.educationAuth : u.life;
        if (a == null || a.certification_status != 3) {
            throw new IllegalStateException("nothing to review: " + kind + " of user " + userId);
        }
        a.certification_status = pass ? 1 : 2;
        a.remark = remark;
        if (a == u.educationAuth) {
            u.academic_accreditation = a.certification_status;
            if (pass) {
                u.school = a.school;
                u.education = a.education;
                u.eduction_time = a.eduction_time;
                u.graduate_status = a.graduate_status;
                if (u.home_show_status == 0) {
                    u.home_show_status = 1;
                }
            }
        } else {
            if (pass) {
                u.coverUrl = a.content;
            }
            refreshAlbum(u);
        }
    }

    /** A user as the app's UserSimpleBean reads it, with the viewer's remark name. */
    public Map<String, Object> simple(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", u._id);
        m.put("nick_name", u.nick_name);
        m.put("friend_remark_name", remark(viewer, u));
        m.put("head_url", u.head_url);
        m.put("age", u.age);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("school", u.school);
        m.put("education", u.education);
        m.put("academic_accreditation", u.academic_accreditation);
        m.put("id_card_certification", u.id_card_certification);
        m.put("life_license_certification", u.life_license_certification);
        return m;
    }

    /** A user as the app's UserInfoDetailBean reads it, seen by the viewer: relation fields set, another's phone and WeChat left out. */
    public com.google.gson.JsonObject detail(User u, User viewer) {
        com.google.gson.JsonObject o = ApiServer.GSON.toJsonTree(u).getAsJsonObject();
        if (u != viewer) {
            o.remove("phone");
            o.remove("wx_openid");
        }
        Follow follow = follow(viewer, u);
        o.addProperty("follow_id", follow == null ? 0 : follow._id);
        o.addProperty("follow_user_id", follow == null ? 0 : viewer._id);
        o.addProperty("friend_id", friendId(viewer, u));
        o.addProperty("friend_status", friendStatus(viewer, u));
        o.addProperty("friend_remark_name", remark(viewer, u));
        return o;
    }

    /** One page of a list as the app's CommonListResultBean reads it: {count, datas}; page counts from 1. */
    public static Map<String, Object> page(List<?> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", all.size());
        m.put("datas", from >= all.size() || pageSize <= 0 ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return m;
    }

    /** The app's time format. */
    public static String time(long millis) {
        return millis == 0 ? null : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    public static boolean isToday(long millis) {
        return millis != 0 && time(millis).substring(0, 10).equals(time(System.currentTimeMillis()).substring(0, 10));
    }

    /** A new secret for an upload token. */
    String uploadToken(String key, long lifetimeMs) {
        String token = secret(32);
        uploads.put(token, new Upload(key, System.currentTimeMillis() + lifetimeMs));
        return token;
    }

    private String secret(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(36), 36));
        }
        return sb.toString();
    }
}
