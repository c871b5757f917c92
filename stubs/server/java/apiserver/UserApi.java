// Stand-in for the app's API server: login by phone and SMS code, token refresh, logout and user info.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

class UserApi {

    static void register(ApiServer api) {
        Store store = api.store;
        api.open("GET", "/api/v1/user/login/sms/code", call -> {
            String phone = call.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiServer.Fail(1, "手机号错误");
            }
            store.sendCode(phone);
            return "";
        });
        api.open("POST", "/api/v1/user/login", call -> {
            String phone = call.need("phone");
            store.checkCode(phone, call.need("sms_code"));
            Store.User u = store.userByPhone(phone);
            if (u == null) {
                u = store.newUser(phone);
                u.invitedBy = call.str("invite_code");
            }
            return loginResult(store, u, store.login(u));
        });
        api.route("GET", "/api/v1/user/token", call -> {
            store.logout(call.token);
            return loginResult(store, call.user, store.login(call.user));
        });
        api.route("POST", "/api/v1/user/loginOut", call -> {
            store.logout(call.token);
            return null;
        });
        api.route("GET", "/api/v1/user/info", call -> ProfileApi.infoResult(store, call.user));
    }

    /** The app's LoginResult: its API token and the IM account that the IM stand-in accepts. */
    static Map<String, Object> loginResult(Store store, Store.User u, String token) {
        store.registerIm(u);
        Map<String, Object> im = new LinkedHashMap<>();
        im.put("accid", u.accid);
        im.put("accid_token", u.imToken);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        result.put("im", im);
        return result;
    }
}
