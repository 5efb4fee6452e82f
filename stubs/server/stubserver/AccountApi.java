/*
 * Part of the backend replacement: the endpoints of accounts (log-in, registration, passwords,
 * bindings and the profile).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class AccountApi {

    /** The profile fields that GET_USER_INFO answers and UPDATE_USER_INFO changes. */
    private static final String[] PROFILE = {"nickname", "birthday", "height", "education", "nativePlace",
            "address", "profession", "autograph"};

    private static final Random RANDOM = new Random();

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

        // "Sends" a code: the server keeps it in the codes table, where the checks below find it.
        s.on("GET_VERIFY", r -> sendCode(s, r.get("phoneNumber")));
        s.on("FORGET_PASSWORD", r -> {
            if (s.find("users", "phone", r.get("phoneNumber")) == null) {
                return Server.fail("1001", "该手机号未注册");
            }
            return sendCode(s, r.get("phoneNumber"));
        });
        s.on("SECURITYCODE_VALIDATE", r -> {
            JSONObject code = code(s, r.get("phoneNumber"), r.get("securityCode"));
            if (code == null) {
                return Server.fail("1003", "验证码错误");
            }
            code.put("verified", true);
            return Server.ok("");
        });
        s.on("UPDATE_PASSWORD_FORGET", r -> {
            JSONObject user = s.find("users", "phone", r.get("identifier"));
            JSONObject code = s.find("codes", "phone", r.get("identifier"));
            if (user == null || code == null || !code.optBoolean("verified")) {
                return Server.fail("1003", "请先验证手机号");
            }
            s.table("codes").remove(code);
            user.put("password", r.get("password"));
            return login(user);
        });
        s.on("REGISTER", r -> {
            String phone = r.get("identifier");
            if (s.find("users", "phone", phone) != null) {
                return Server.fail("1004", "该手机号已注册");
            }
            JSONObject code = code(s, phone, r.get("securityCode"));
            if (code == null) {
                return Server.fail("1003", "验证码错误");
            }
            s.table("codes").remove(code);
            JSONObject user = Server.obj("userId", phone, "phone", phone, "password", r.get("password"),
                    "sex", r.getInt("sex", 1), "vipFlg", 0, "vipGrade", 0, "goldCoin", 0, "giftTotal", 0, "logoPath", "");
            for (String field : PROFILE) {
                user.put(field, "");
            }
            user.put("nickname", r.get("nickname"));
            s.table("users").add(user);
            return login(user);
        });

        s.on("UPDATE_PASSWORD", r -> {
            JSONObject user = s.find("users", "uniqueKey", r.get("uniqueKey"));
            if (r.get("uniqueKey").isEmpty() || user == null) {
                return Server.fail("1005", "请先登录");
            }
            if (!user.optString("password").equals(r.get("oldPassword"))) {
                return Server.fail("1002", "原密码错误");
            }
            user.put("password", r.get("newPassword"));
            return Server.ok("");
        });

        s.on("BIND_PHONE", r -> {
            JSONObject user = user(s, r.get("userId"));
            String phone = r.get("phoneNumber");
            JSONObject code = code(s, phone, r.get("securityCode"));
            if (user == null) {
                return Server.fail("1005", "请先登录");
            }
            if (code == null) {
                return Server.fail("1003", "验证码错误");
            }
            JSONObject owner = s.find("users", "phone", phone);
            if (owner != null && owner != user) {
                return Server.fail("1004", "该手机号已被绑定");
            }
            s.table("codes").remove(code);
            user.put("phone", phone);
            return Server.ok("");
        });
        s.on("GET_LOGIN_TYPE", r -> {
            JSONObject user = user(s, r.get("userId"));
            if (user == null) {
                return Server.fail("1005", "请先登录");
            }
            JSONArray types = new JSONArray();
            types.put(Server.obj("loginType", 2, "identifier", user.optString("phone"), "userName", user.optString("phone")));
            for (int type = 3; type <= 5; type++) {
                JSONObject binding = binding(s, user.getString("userId"), type);
                types.put(Server.obj("loginType", type,
                        "identifier", binding == null ? "" : binding.getString("identifier"),
                        "userName", binding == null ? "" : binding.getString("userName")));
            }
            return Server.ok(types);
        });
        s.on("BIND_THIRD_PARTY", r -> {
            JSONObject user = user(s, r.get("userId"));
            int type = r.getInt("loginType", 0);
            if (user == null) {
                return Server.fail("1005", "请先登录");
            }
            if (type < 3 || type > 5 || r.get("identifier").isEmpty()) {
                return Server.fail("1006", "授权信息不完整");
            }
            for (JSONObject other : s.table("loginBindings")) {
                if (other.getInt("loginType") == type && other.getString("identifier").equals(r.get("identifier"))
                        && !other.getString("userId").equals(user.getString("userId"))) {
                    return Server.fail("1004", "该账号已被其他用户绑定");
                }
            }
            JSONObject binding = binding(s, user.getString("userId"), type);
            if (binding == null) {
                binding = Server.obj("userId", user.getString("userId"), "loginType", type);
                s.table("loginBindings").add(binding);
            }
            binding.put("identifier", r.get("identifier")).put("userName", r.get("userName"));
            return Server.ok("");
        });

        s.on("GET_USER_INFO", r -> {
            JSONObject user = user(s, r.get("userId"));
            if (user == null) {
                return Server.fail("1007", "用户不存在");
            }
            JSONObject data = Server.obj("userId", user.getString("userId"), "sex", user.optInt("sex", 1),
                    "logoPath", user.optString("logoPath"));
            for (String field : PROFILE) {
                data.put(field, user.optString(field));
            }
            return Server.ok(data);
        });
        // The app sends the home town as native_place and reads it back as nativePlace.
        s.on("UPDATE_USER_INFO", r -> {
            JSONObject user = user(s, r.get("userId"));
            if (user == null) {
                return Server.fail("1007", "用户不存在");
            }
            if (r.params.containsKey("native_place")) {
                r.params.put("nativePlace", r.get("native_place"));
            }
            for (String field : PROFILE) {
                String value = r.params.get(field);
                if (value != null && !value.equals("null")) {
                    user.put(field, value);
                }
            }
            user.put("sex", r.getInt("sex", user.optInt("sex", 1)));
            if (r.files.containsKey("userLogoImg")) {
                user.put("logoPath", r.files.get("userLogoImg"));
            }
            return Server.ok("");
        });
    }

    /** A reply that opens a session for the user: a fresh key at the top, the user's id in data. */
    static JSONObject login(JSONObject user) throws Exception {
        String key = UUID.randomUUID().toString();
        user.put("uniqueKey", key);
        return Server.ok(Server.obj("userId", user.getString("userId"))).put("uniqueKey", key);
    }

    /** The user with this id, or else the one whose phone it is (the app keeps the phone as its account). */
    static JSONObject user(Server s, String id) {
        JSONObject user = s.find("users", "userId", id);
        return user != null || id.isEmpty() ? user : s.find("users", "phone", id);
    }

    private static JSONObject sendCode(Server s, String phone) throws Exception {
        if (phone.isEmpty()) {
            return Server.fail("1006", "请输入手机号");
        }
        JSONObject old = s.find("codes", "phone", phone);
        if (old != null) {
            s.table("codes").remove(old);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.table("codes").add(Server.obj("phone", phone, "code", code, "verified", false));
        System.out.println("stubserver: code for " + phone + " is " + code);
        return Server.ok("");
    }

    /** The code row for this phone if the code matches it, else null. */
    private static JSONObject code(Server s, String phone, String code) {
        JSONObject row = s.find("codes", "phone", phone);
        return row != null && !code.isEmpty() && row.optString("code").equals(code) ? row : null;
    }

    private static JSONObject binding(Server s, String userId, int loginType) {
        for (JSONObject row : s.table("loginBindings")) {
            if (row.optString("userId").equals(userId) && row.optInt("loginType") == loginType) {
                return row;
            }
        }
        return null;
    }
}
