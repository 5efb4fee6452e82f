/*
 * Part of the backend replacement: the endpoints of accounts (log-in, registration, passwords,
 * bindings and the profile).
 */
package stubserver;

import org.json.JSONObject;

import java.util.UUID;

class AccountApi {

    static void register(Server s) {
        s.on("LOGIN", r -> {
            JSONObject user = s.find("users", "phone", r.get("identifier"));
            if (user == null) {
                return Server.fail("1001", "该手机号未注册");
            }
            if (!user.optString("password").equals(r.get("password"))) {
                return Server.fail("1002", "密码错误");
            }
            return login(user);
        });
    }

    /** A reply that opens a session for the user: a fresh key at the top, the user's id in data. */
    static JSONObject login(JSONObject user) throws Exception {
        String key = UUID.randomUUID().toString();
        user.put("uniqueKey", key);
        return Server.ok(Server.obj("userId", user.getString("userId"))).put("uniqueKey", key);
    }
}
