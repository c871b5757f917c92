// Stand-in for the app's API server: one-tap and WeChat login, phone and WeChat binding, account cancellation, version check, feedback and location.
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * There is no WeChat here: the code the app passes from its WeChat callback is taken as the account's openid (the app
 * itself keeps it as wx_openid after binding). The one-tap login trusts the number that the SecVerify stand-in puts,
 * Base64-encoded, in its token, once the md5 over token + opToken + operator checks out.
 */
class AccountApi {

    static void register(ApiServer api) {
        Store store = api.store;
        api.open("POST", "/api/v1/user/local/phone/login", call -> {
            String token = call.need("token");
            String opToken = call.need("opToken");
            String operator = call.need("operator");
            if (!md5(token + opToken + operator).equalsIgnoreCase(call.need("md5"))) {
                throw new ApiServer.Fail(1, "校验失败");
            }
            String phone;
            try {
                phone = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiServer.Fail(1, "校验失败");
            }
            if (!phone.matches("1\\d{10}")) {
                throw new ApiServer.Fail(1, "手机号错误");
            }
            Store.User u = store.userByPhone(phone);
            if (u == null) {
                u = store.newUser(phone);
            }
            return UserApi.loginResult(store, u, store.login(u));
        });
        api.open("POST", "/api/v1/user/wx/login", call -> {
            // WeChat's own login hands out a single-use code that a server trades for the openid
            // and rejects once it is reused; here the code itself is the openid, so sending the
            // same code again reaches the same account each time.
            String openid = call.need("code");
            Store.User u = store.userByOpenid(openid);
            if (u == null) {
                u = store.newUser(null);
                u.wx_openid = openid;
                u.invitedBy = call.str("invite_code");
            }
            return UserApi.loginResult(store, u, store.login(u));
        });
        api.route("GET", "/api/v1/user/bind/phone/sms/code", call -> {
            store.sendCode(phone(call));
            return null;
        });
        api.route("POST", "/api/v1/user/bind/phone", call -> {
            String phone = phone(call);
            Store.User owner = store.userByPhone(phone);
            if (owner != null && owner != call.user) {
                throw new ApiServer.Fail(1, "该手机号已绑定其他账号");
            }
            store.checkCode(phone, call.need("sms_code"));
            call.user.phone = phone;
            return null;
        });
        // A WeChat account binding the phone of an existing account joins it: that account takes the openid and
        // this login, and the WeChat-only account is closed.
        api.route("POST", "/api/v1/user/bind/phone/with/wx/login", call -> {
            String phone = phone(call);
            Store.User owner = store.userByPhone(phone);
            if (owner != null && owner != call.user && owner.wx_openid != null) {
                throw new ApiServer.Fail(1, "该手机号已绑定其他微信");
            }
            store.checkCode(phone, call.need("sms_code"));
            Store.User u = call.user;
            if (owner != null && owner != u) {
                owner.wx_openid = u.wx_openid;
                store.cancel(u);
                u = owner;
            } else {
                u.phone = phone;
                store.logout(call.token);
            }
            return UserApi.loginResult(store, u, store.login(u));
        });
        api.route("POST", "/api/v1/user/bind/wx", call -> {
            String openid = call.need("code");
            Store.User owner = store.userByOpenid(openid);
            if (owner != null && owner != call.user) {
                throw new ApiServer.Fail(1, "该微信已绑定其他账号");
            }
            call.user.wx_openid = openid;
            return null;
        });
        api.route("POST", "/api/v1/user/cancellation", call -> {
            store.cancel(call.user);
            return null;
        });
        api.open("GET", "/api/v1/app/version/check", call -> {
            String version = call.need("version");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("force", compareVersion(version, store.appMinVersion) < 0 ? 1 : 0);
            m.put("version", store.appVersion);
            m.put("change_log", store.appChangeLog);
            m.put("download_url", store.appDownloadUrl);
            return m;
        });
        api.route("POST", "/api/v1/app/version/feedback", call -> {
            Map<String, Object> f = fields(call, "content", "contact", "url", "version", "app_type");
            if (f.get("content") == null || f.get("content").toString().trim().isEmpty()) {
                throw new ApiServer.Fail(1, "请输入问题描述");
            }
            store.feedbacks.add(new Store.Note(call.user, null, f));
            return null;
        });
        api.route("PUT", "/api/v1/user/location", call -> {
            try {
                call.user.last_update_longitude = Double.parseDouble(call.need("longitude"));
                call.user.last_update_dimension = Double.parseDouble(call.need("dimension"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Fail(1, "位置错误");
            }
            return null;
        });
    }

    private static String phone(ApiServer.Call call) {
        String phone = call.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiServer.Fail(1, "手机号错误");
        }
        return phone;
    }

    /** The named fields of the JSON body, as given (null when absent). */
    static Map<String, Object> fields(ApiServer.Call call, String... names) {
        if (call.body == null || !call.body.isJsonObject()) {
            throw new ApiServer.Fail(1, "缺少参数");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String name : names) {
            com.google.gson.JsonElement e = call.body.getAsJsonObject().get(name);
            m.put(name, e == null || e.isJsonNull() ? null : e.getAsString());
        }
        return m;
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers, as the app does. */
    static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int r;
            try {
                r = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
