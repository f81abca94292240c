// Stand-in for the app's server: its account service (SMS codes, image captchas, logins, sessions, phone binding).
package com.calroza.booksapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.calroza.booksapp.server.StubServer.obj;

/**
 * The accounts are the users of users.json and those registered while the server runs. An SMS code
 * is "sent" by keeping it and printing it to stdout; so is the code of each captcha image. Codes last
 * five minutes and only the newest of a phone counts; a phone gets one code a minute and five a day,
 * and from its second code in an hour it needs an image captcha. Pending work of a device that is not
 * logged in (a first WeChat login, a binding) is kept by its dev_id. An account has one session: a
 * newer sign-in ends the older one. Called under StubServer's lock.
 */
class Auth {
    private static final long MINUTE = 60 * 1000L;
    // the keys that the app signs phone changes and logins through the other app with
    private static final String CHMOBILE_SIGN_KEY = "YOUR_CHMOBILE_SIGN_KEY";
    private static final String SDK_SIGN_SALT = "YOUR_SDK_SIGN_SALT";

    private static class Sent {
        String code;
        long time;
        boolean used;
    }

    private final Data data;
    private final Map<String, Data.User> sessions;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> userKeys = new HashSet<>();
    private final Map<String, List<Sent>> sent = new HashMap<>();
    private final Map<String, String[]> pwdTokens = new HashMap<>();
    private final Map<String, String> pendingWechat = new HashMap<>();
    private final Map<String, Data.User> bound = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, String> checkKeys = new HashMap<>();
    private String imageCode;
    private String lastSmsCode;
    private long offset;

    Auth(Data data, Map<String, Data.User> sessions) {
        this.data = data;
        this.sessions = sessions;
    }

    private long now() {
        return System.currentTimeMillis() + offset;
    }

    /** Moves the account service's clock on (codes age, limits pass). */
    void later(long seconds) {
        offset += seconds * 1000;
    }

    String lastSmsCode() {
        return lastSmsCode;
    }

    String lastImageCode() {
        return imageCode;
    }

    JsonObject capUk() {
        String uk = hex(8);
        userKeys.add(uk);
        return obj("retcode", "SUCC", "description", uk);
    }

    /** Sends a code (query type=captcha_login|captcha_pwd&...) to the phone (body username) for the user key that get_cap_uk gave. */
    JsonObject sendCaptcha(String query, JsonObject body) {
        String type = String.valueOf(query).replaceFirst("^type=([^&]*).*", "$1");
        String phone = str(body, "username");
        if (!userKeys.contains(str(body, "user_key"))) {
            return obj("retcode", "SUCC", "msg", "BREAK");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return obj("retcode", "FAIL", "message", "请输入正确的手机号码");
        }
        List<Sent> list = sent.computeIfAbsent(phone, p -> new ArrayList<>());
        int today = 0;
        int lastHour = 0;
        for (Sent s : list) {
            today += now() - s.time < 24 * 60 * MINUTE ? 1 : 0;
            lastHour += now() - s.time < 60 * MINUTE ? 1 : 0;
        }
        if (!list.isEmpty() && now() - list.get(list.size() - 1).time < MINUTE) {
            return obj("retcode", "SUCC", "msg", "HAS_SEND");
        }
        if (today >= 5) {
            return obj("retcode", "SUCC", "msg", "SMS_IP_MAXTIMES");
        }
        String image = str(body, "imgcaptcha");
        if (image != null) {
            boolean right = image.equals(imageCode);
            imageCode = null;
            if (!right) {
                return obj("retcode", "SUCC", "msg", "IMGCAPTCHA_ERROR", "img_code", "ERROR");
            }
        } else if (lastHour > 0) {
            return obj("retcode", "SUCC", "msg", "IMGCAPTCHA_ERROR", "img_code", "NEED");
        }
        Sent s = new Sent();
        s.code = digits(6);
        s.time = now();
        list.add(s);
        lastSmsCode = s.code;
        System.out.println("[SMS " + type + "] " + phone + ": " + s.code);
        return obj("retcode", "SUCC", "msg", "OK");
    }

    /** A new captcha image (PNG): four digits drawn as segments; its code replaces the last one. */
    byte[] captchaImage() throws IOException {
        imageCode = digits(4);
        System.out.println("[captcha image] " + imageCode);
        // segments a-g of each digit: top, top right, bottom right, bottom, bottom left, top left, middle
        int[] masks = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{4, 2, 16, 3}, {18, 4, 3, 14}, {18, 20, 3, 14}, {4, 34, 16, 3}, {2, 20, 3, 14}, {2, 4, 3, 14}, {4, 18, 16, 3}};
        BufferedImage img = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xeef3f8));
        g.fillRect(0, 0, 96, 40);
        g.setColor(new Color(0x1d4f91));
        for (int i = 0; i < 4; i++) {
            int mask = masks[imageCode.charAt(i) - '0'];
            for (int b = 0; b < 7; b++) {
                if ((mask >> b & 1) != 0) {
                    g.fillRect(4 + i * 23 + bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Logs in with an SMS code: a known phone logs in; a new phone, or a password change (source
     * change_password), gets a token for the set-password step, which comes back with the token and
     * a password (or pass_pwd=1) and then logs in.
     */
    JsonObject captchaLogin(JsonObject body) {
        String phone = str(body, "phone");
        String captcha = str(body, "captcha");
        String token = str(body, "captcha_token");
        String password = str(body, "password");
        boolean skip = "1".equals(str(body, "pass_pwd"));
        if (token != null || password != null || skip) {
            String[] pending = pwdTokens.get(token);
            if (pending == null || !pending[0].equals(phone) || !pending[1].equals(captcha)) {
                return error("设置已失效，请重新获取验证码");
            }
            if (!skip && (password == null || password.length() < 6 || password.length() > 20)) {
                return error("密码要求6～20位字符");
            }
            pwdTokens.remove(token);
            Data.User user = account(phone);
            if (user == null) {
                user = register(phone);
            }
            if (!skip) {
                user.password = password;
            }
            return loginInfo(user);
        }
        String bad = useCode(phone, captcha);
        if (bad != null) {
            return error(bad);
        }
        Data.User user = account(phone);
        boolean reset = "change_password".equals(str(body, "source"));
        if (user != null && !reset) {
            return loginInfo(user);
        }
        if (user == null && reset) {
            return error("该手机号未注册");
        }
        token = hex(8);
        pwdTokens.put(token, new String[]{phone, captcha});
        JsonObject answer = obj("retcode", "SUCC_PWD", "description", token);
        for (Data.User u : data.users) {
            if (user == null && u.deleted && phone.equals(u.phonenum)) {
                answer.addProperty("msg", "DEL_USER");
                answer.addProperty("code_desc", "该手机号的账号已注销，注册后是一个新账号，原账号的记录不会恢复");
            }
        }
        return answer;
    }

    JsonObject login(JsonObject body) {
        Data.User user = account(str(body, "username"));
        if (user != null && user.password == null) {
            return error("该账号未设置密码，请用验证码登录");
        }
        if (user == null || !user.password.equals(str(body, "pwd"))) {
            return error("手机号或密码错误");
        }
        return loginInfo(user);
    }

    /**
     * A WeChat login with the code that WeChat gave the app (WeChat's exchange of the code for the
     * account is not part of this server: the code names the WeChat account), or get_loginfo=1 after
     * the device bound a phone.
     */
    JsonObject wechat(JsonObject body) {
        String device = str(body, "dev_id");
        String code = str(body, "code");
        if (code == null) {
            Data.User user = bound.remove(device);
            return user == null ? obj("retcode", "FAIL", "msg", "NO_BIND") : obj("retcode", "SUCC", "msg", "OK", "login_info", loginInfo(user));
        }
        for (Data.User user : data.users) {
            if (!user.deleted && code.equals(user.wx_openid)) {
                return obj("retcode", "SUCC", "msg", "OK", "login_info", loginInfo(user));
            }
        }
        pendingWechat.put(device, code);
        return obj("retcode", "SUCC", "msg", "FIRST");
    }

    /**
     * Binds the phone: is_first=1 to the WeChat account of the device's first login (huawei: logs in
     * with the phone), else to the logged-in user who has no phone.
     */
    JsonObject bindPhone(Data.User sessionUser, JsonObject body, boolean huawei) {
        String phone = str(body, "username");
        String device = str(body, "dev_id");
        if (useCode(phone, str(body, "captcha")) != null) {
            return obj("retcode", "SUCC", "msg", "FAILURE");
        }
        Data.User owner = account(phone);
        Data.User user;
        if ("1".equals(str(body, "is_first"))) {
            String openid = pendingWechat.get(device);
            if (!huawei && openid == null) {
                return obj("retcode", "SUCC", "msg", "LOGIN");
            }
            if (!huawei && owner != null && owner.wx_openid != null) {
                return obj("retcode", "SUCC", "msg", "ALREADY_BINDING");
            }
            user = owner != null ? owner : register(phone);
            if (!huawei) {
                user.wx_openid = pendingWechat.remove(device);
            }
        } else if (sessionUser == null) {
            return obj("retcode", "SUCC", "msg", "LOGIN");
        } else if (sessionUser.phonenum != null) {
            return obj("retcode", "SUCC", "msg", "FORBIDED");
        } else if (owner != null) {
            return obj("retcode", "SUCC", "msg", "ALREADY_BINDING");
        } else {
            user = sessionUser;
            user.phonenum = phone;
        }
        if (huawei) {
            return obj("retcode", "SUCC", "msg", "OK", "login_info", loginInfo(user));
        }
        bound.put(device, user);
        return obj("retcode", "SUCC", "msg", "OK");
    }

    /** Checks the logged-in user's SMS code before a phone change. */
    JsonObject checkUser(String sid, Data.User sessionUser, JsonObject body) {
        if (sessionUser == null) {
            return error("未登录");
        }
        if (sessionUser.phonenum == null) {
            return obj("retcode", "SUCC", "msg", "NO_REGISTER");
        }
        if (useCode(sessionUser.phonenum, str(body, "captcha")) != null) {
            return obj("retcode", "SUCC", "msg", "CAPTCHA_ERROR");
        }
        verified.add(sid);
        return obj("retcode", "SUCC", "msg", "SUCCESS");
    }

    /** A key for a phone change that the app signs instead of checking the current phone. */
    JsonObject checkUserAjax(String sid, Data.User sessionUser, JsonObject body) {
        if (sessionUser == null) {
            return error("未登录");
        }
        String uk = hex(8);
        checkKeys.put(sid, uk + ":" + str(body, "check_code"));
        return obj("retcode", "SUCC", "uk", uk);
    }

    /** Changes the logged-in user's phone to username, after checkuser or with a signed key. */
    JsonObject changeMobile(String sid, Data.User sessionUser, JsonObject body) {
        String phone = str(body, "username");
        if (sessionUser == null) {
            return obj("retcode", "FAIL", "msg", "NO_LOGIN");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return obj("retcode", "FAIL", "msg", "MOBILE_ISNULL");
        }
        String uk = str(body, "user_key");
        boolean allowed;
        if (uk != null) {
            List<String> parts = Arrays.asList(String.valueOf(sessionUser.phonenum), uk, str(body, "check_code"), CHMOBILE_SIGN_KEY);
            Collections.sort(parts);
            allowed = (uk + ":" + str(body, "check_code")).equals(checkKeys.remove(sid))
                    && hash("SHA-1", String.join("", parts)).equals(str(body, "sign"));
        } else {
            allowed = verified.contains(sid);
        }
        if (!allowed) {
            return obj("retcode", "FAIL", "msg", "FORBIDDEN");
        }
        if (useCode(phone, str(body, "captcha")) != null) {
            return obj("retcode", "FAIL", "msg", "CAPTCHA_ERROR");
        }
        if (account(phone) != null) {
            return obj("retcode", "FAIL", "msg", "ALREADY_REGISTER");
        }
        verified.remove(sid);
        sessionUser.phonenum = phone;
        return obj("retcode", "SUCC", "msg", "SUCCESS", "login_info", loginInfo(sessionUser));
    }

    /** Logs in with the session of the other app on this account service, signed with the salt. */
    JsonObject sdkLogin(JsonObject body) {
        String sid = str(body, "sessionid");
        List<String> parts = Arrays.asList(String.valueOf(sid), String.valueOf(str(body, "packname")));
        Collections.sort(parts);
        if (!hash("MD5", String.join("", parts) + SDK_SIGN_SALT).equals(str(body, "sign"))) {
            return error("签名错误");
        }
        Data.User user = sessions.get(sid);
        for (Data.User each : data.users) {
            if (!each.deleted && sid != null && sid.equals(each.valletix_session)) {
                user = each;
            }
        }
        if (user == null) {
            return error("登录已失效");
        }
        return obj("retcode", "SUCC", "data", loginInfo(user));
    }

    JsonObject pwdInfo() {
        return obj("retcode", "SUCC", "pwd_control", obj("length", 6, "message", "密码要求6～20位字符"));
    }

    // ---- helpers ----

    /** null when the code is the phone's newest, unused and under five minutes old (it is used up then). */
    private String useCode(String phone, String code) {
        List<Sent> list = phone == null ? null : sent.get(phone);
        for (int i = 0; list != null && i < list.size(); i++) {
            Sent s = list.get(i);
            if (s.code.equals(code)) {
                if (i < list.size() - 1 || s.used || now() - s.time > 5 * MINUTE) {
                    return "验证码已过期，请重新获取";
                }
                s.used = true;
                return null;
            }
        }
        return "验证码错误";
    }

    private Data.User account(String phone) {
        for (Data.User user : data.users) {
            if (!user.guest && !user.deleted && phone != null && phone.equals(user.phonenum)) {
                return user;
            }
        }
        return null;
    }

    private Data.User register(String phone) {
        long id = 10000;
        for (Data.User user : data.users) {
            if (user.userid != null) {
                id = Math.max(id, Long.parseLong(user.userid));
            }
        }
        Data.User user = new Data.User();
        user.userid = String.valueOf(id + 1);
        user.phonenum = phone;
        user.head_image = data.guest.head_image;
        data.users.add(user);
        return user;
    }

    /** A new session of the user, which ends the user's older ones, and what the app keeps of the login. */
    private JsonObject loginInfo(Data.User user) {
        String sid = hex(16);
        sessions.values().removeIf(u -> u == user);
        sessions.put(sid, user);
        JsonObject info = obj("retcode", "SUCC", "sessionid", sid, "userid", user.userid,
                "has_nickname", user.nick_name != null);
        if (user.nick_name != null) {
            info.addProperty("nick_name", user.nick_name);
        }
        if (user.phonenum != null) {
            info.addProperty("phonenum", user.phonenum);
        }
        return info;
    }

    private String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body == null ? null : body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String description) {
        return obj("retcode", "FAIL", "description", description);
    }
}
