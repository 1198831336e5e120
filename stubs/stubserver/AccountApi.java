/*
 * Part of the stand-in server (see StubServer): accounts, login and its token, profile, password,
 * invitation codes, feedback and the version check.
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class AccountApi {

    static void register() {
        METHODS.put("Get_LoginNew", r -> {
            JSONObject u = find("users", "account", r.s("i_name"));
            if (u == null || !u.optString("password").equals(r.s("i_password"))) {
                return err("账号或密码错误");
            }
            lastLogin = u.optString("id");
            JSONObject o = new JSONObject(u.toString());
            o.remove("account");
            o.remove("password");
            put(o, "months_age", String.valueOf(monthsAge(u.optString("birthday"))));
            return one(o);
        });
        METHODS.put("Initialization_course", r -> {
            if (lastLogin == null) {
                return err("请先登录");
            }
            tokens.put(r.s("u"), lastLogin);
            return ok("1");
        });
        METHODS.put("GetYyRecordList", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            JSONArray list = new JSONArray();
            JSONArray t = table("records");
            for (int i = 0; i < t.length(); i++) {
                JSONObject rec = t.getJSONObject(i);
                if (rec.optString("user_id").equals(u.optString("id"))) {
                    JSONObject o = obj("i_otime", rec.optString("i_otime"), "br_direction", rec.optString("br_direction"),
                            "tunye", rec.optString("tunye"), "isBath", rec.optString("isBath"));
                    for (String k : new String[]{"meal_time", "milk_amount", "sleep_time", "fushi_sort", "milk_time_m", "defecate_color"}) {
                        put(o, k, URLEncoder.encode(rec.optString(k), "UTF-8"));
                    }
                    list.put(o);
                }
            }
            return one(obj("list", list));
        });
        METHODS.put("Get_Reg_1_New", r -> {
            if (r.s("act_id").isEmpty() || r.s("psd").isEmpty()) {
                return err("账号和密码不能为空");
            }
            if (find("users", "account", r.s("act_id")) != null) {
                return err("该账号已注册");
            }
            if (!r.s("invitationCd").isEmpty() && find("invite_codes", "code", r.s("invitationCd")) == null) {
                return err("邀请码不正确");
            }
            return ok("1");
        });
        METHODS.put("Mod_ForgetPsd", r -> {
            JSONObject u = find("users", "account", r.s("act_id"));
            if (u == null) {
                return err("该账号不存在");
            }
            if (r.s("pwd").isEmpty() || !r.s("pwd").equals(r.s("r_pwd"))) {
                return err("两次输入的新密码不一致");
            }
            put(u, "password", r.s("pwd"));
            return ok("1");
        });
        METHODS.put("FeedBack", r -> {
            if (r.s("content").trim().isEmpty()) {
                return err("请输入内容");
            }
            JSONObject u = r.user();
            table("feedback").put(obj("user_id", u == null ? "" : u.optString("id"), "content", r.s("content"), "otime", now()));
            return ok("1");
        });
        METHODS.put("Get_Reg_2_New", r -> {
            if (r.s("act_id").isEmpty() || r.s("psd").isEmpty()) {
                return err("账号和密码不能为空");
            }
            if (find("users", "account", r.s("act_id")) != null) {
                return err("该账号已注册");
            }
            JSONObject u = obj("id", String.valueOf(next("user")), "account", r.s("act_id"), "password", r.s("psd"),
                    "name", r.s("baby_name"), "icon", r.s("baby_face"), "type", r.s("baby_type"),
                    "birthday", r.s("baby_birthday"), "gender", r.s("baby_sex"), "Code", "", "id_c", String.valueOf(next("id_c")),
                    "vip", "", "vip_time", "", "city", r.s("baby_city"), "baby_jifen", "0");
            table("users").put(u);
            activate(u, r.s("invitationCd"));
            return ok("1");
        });
        METHODS.put("Mod_UserInfo", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String item = r.s("i_item");
            if (!item.equals("face") && !item.equals("baby_name")) {
                return err("不能修改该项");
            }
            put(u, item.equals("face") ? "icon" : "name", r.s("i_value"));
            return ok("1");
        });
        METHODS.put("Mod_Pwd", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            if (!u.optString("password").equals(r.s("old_pwd"))) {
                return err("原密码错误");
            }
            if (r.s("pwd").isEmpty() || !r.s("pwd").equals(r.s("r_pwd"))) {
                return err("两次输入的新密码不一致");
            }
            put(u, "password", r.s("pwd"));
            return ok("1");
        });
        METHODS.put("Activation_invitation_code", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            return activate(u, r.s("code")) ? ok("1") : err("邀请码不正确");
        });
        METHODS.put("Show_Version", r -> one(obj("i_Version_Name_Android", store.getString("version"))));
    }

    /** Gives the user a lifetime membership with an unused invitation code of the store. */
    static boolean activate(JSONObject u, String code) {
        JSONObject c = find("invite_codes", "code", code);
        if (c == null || !c.optString("used_by").isEmpty()) {
            return false;
        }
        put(c, "used_by", u.optString("id"));
        put(u, "Code", code);
        put(u, "vip", "永久");
        return true;
    }

    /** Whole months from a yyyy-MM-dd (or yyyy/MM/dd) birthday to today. */
    static int monthsAge(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday.replace('/', '-')));
            Calendar n = Calendar.getInstance();
            int m = (n.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + n.get(Calendar.MONTH) - b.get(Calendar.MONTH);
            return n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH) ? m - 1 : m;
        } catch (Exception e) {
            return 0;
        }
    }
}
