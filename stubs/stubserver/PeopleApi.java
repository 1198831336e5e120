/*
 * Part of the stand-in server (see StubServer): baby home pages, experts, agents and teachers, following them, invitation codes from agents, messages.
 * Tables: partners (seed; sort "1" an expert or child-care teacher, "2" an agent), written here: partner_follows {user_id, partner_id},
 * code_requests {user_id, agent_id, otime}, messages {id, user_id, partner_id, i_content, i_pic, otime, read, replies: [{user_id or partner_id, i_content, i_pic, otime}]}.
 */
package stubserver;

import static stubserver.HomeApi.age;
import static stubserver.HomeApi.enc;
import static stubserver.HomeApi.face;
import static stubserver.HomeApi.pics;
import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PeopleApi {

    static void register() {
        METHODS.put("GoBabyHomeByUid", r -> {
            JSONObject you = find("users", "id", r.s("uid"));
            if (you == null) {
                return err("该用户不存在");
            }
            String id = you.getString("id");
            JSONObject me = r.user();
            int[] age = age(you.optString("birthday"));
            JSONObject top = obj("name", you.optString("name"), "face", face(you), "sex", you.optString("gender"),
                    "fans_num", String.valueOf(HomeApi.follows("friend_id", id).size()),
                    "gz_num", String.valueOf(HomeApi.follows("user_id", id).size()),
                    "isFriend", me != null && HomeApi.isFollowing(me.getString("id"), id) ? "1" : "0",
                    "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1]));
            List<JSONObject> posts = new ArrayList<JSONObject>();
            JSONArray blogs = table("blogs");
            for (int i = 0; i < blogs.length(); i++) {
                if (blogs.getJSONObject(i).optString("user_id").equals(id)) {
                    posts.add(blogs.getJSONObject(i));
                }
            }
            Collections.sort(posts, (a, b) -> b.optString("otime").compareTo(a.optString("otime")));
            JSONArray list = new JSONArray();
            JSONArray page = HomeApi.page(posts, r);
            for (int i = 0; i < page.length(); i++) {
                JSONObject b = page.getJSONObject(i);
                int replies = HomeApi.replies(b);
                JSONArray zan = b.optJSONArray("zan_users");
                list.put(obj("blog_id", b.getString("id"), "i_replay", String.valueOf(replies), "i_content", enc(b.optString("i_content")),
                        "i_pic", pics(b.optString("i_pic").split("\\|")), "i_otime", b.optString("otime"),
                        "distance_time", ago(b.optString("otime")), "i_isHot", replies >= 10 ? "1" : "0",
                        "i_isNew", b.optString("otime").startsWith(today()) ? "1" : "0", "i_zan", String.valueOf(zan == null ? 0 : zan.length()),
                        "i_Forward_Num", "0", "hasPic", b.optString("i_pic").isEmpty() ? "0" : "1", "face", face(you).getJSONObject(0).getString("i_p"),
                        "i_uid", id, "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1]), "i_name", you.optString("name")));
            }
            return one(obj("Top_List", top, "Blog_list", list));
        });
        METHODS.put("Show_MastersList", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray t = table("partners");
            for (int i = 0; i < t.length(); i++) {
                if (t.getJSONObject(i).optString("sort").equals("1")) {
                    rows.add(row(t.getJSONObject(i)));
                }
            }
            return one(obj("I_List", HomeApi.page(rows, r)));
        });
        METHODS.put("Show_MastersDetails", r -> {
            JSONObject p = find("partners", "id", r.s("prof_id"));
            if (p == null) {
                return err("该专家不存在");
            }
            String[] photos = p.optString("photos").split("\\|");
            return one(obj("list", obj("id", p.getString("id"), "i_intr", enc(p.optString("intr")), "face", pics(p.optString("face")),
                    "name", p.optString("name"), "i_expert", p.optString("expert"), "i_city", p.optString("city"), "i_sex", p.optString("sex"),
                    "i_otime", p.optString("otime"), "i_tel", p.optString("tel"), "i_info", p.optString("info"),
                    "i_company", p.optString("company"), "i_qq", p.optString("qq"), "i_weixin", p.optString("weixin"),
                    "i_address", p.optString("address"), "i_photo_list", pics(photos))));
        });
        METHODS.put("Follow_Partner", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String partner = r.s("partner_id");
            if (find("partners", "id", partner) == null) {
                return err("该专家不存在");
            }
            if (count("partner_follows", "partner_id", partner, "user_id", u.getString("id")) > 0) {
                return err("您已经关注过了");
            }
            table("partner_follows").put(obj("user_id", u.getString("id"), "partner_id", partner));
            return ok("1");
        });
        METHODS.put("invitation_code_UserGet", r -> {
            JSONObject u = r.user();
            JSONObject p = find("partners", "id", r.s("agentid"));
            if (u == null || p == null) {
                return one(obj("state", "fail"));
            }
            if (count("code_requests", "agent_id", p.getString("id"), "user_id", u.getString("id")) == 0) {
                table("code_requests").put(obj("user_id", u.getString("id"), "agent_id", p.getString("id"), "otime", now()));
            }
            return one(obj("state", "ok"));
        });
        METHODS.put("LeaveMessageToPartner", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            if (find("partners", "id", r.s("partner_id")) == null) {
                return err("该专家不存在");
            }
            if (r.s("i_content").trim().isEmpty() && r.s("i_pic").isEmpty()) {
                return err("请输入留言内容");
            }
            table("messages").put(obj("id", String.valueOf(next("message")), "user_id", u.getString("id"), "partner_id", r.s("partner_id"),
                    "i_content", r.s("i_content"), "i_pic", r.s("i_pic"), "otime", now(), "read", "1", "replies", new JSONArray()));
            return ok("1");
        });
        METHODS.put("ShowMessageList", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray t = table("messages");
            for (int i = 0; i < t.length(); i++) {
                if (t.getJSONObject(i).optString("user_id").equals(u.getString("id"))) {
                    mine.add(t.getJSONObject(i));
                }
            }
            Collections.sort(mine, (a, b) -> b.optString("otime").compareTo(a.optString("otime")));
            JSONArray list = new JSONArray();
            JSONArray page = HomeApi.page(mine, r);
            for (int i = 0; i < page.length(); i++) {
                JSONObject m = page.getJSONObject(i);
                JSONObject p = find("partners", "id", m.optString("partner_id"));
                list.put(obj("reply_id", m.getString("id"), "i_content", enc(m.optString("i_content")),
                        "i_pic", pics(m.optString("i_pic").split("\\|")), "i_otime", m.optString("otime"), "blog_id", m.getString("id"),
                        "partner_name", p == null ? "" : p.optString("name"), "face", pics(p == null ? "/img/face.png" : p.optString("face")),
                        "distance_time", ago(m.optString("otime"))));
            }
            return one(obj("I_List", list));
        });
        METHODS.put("ShowAskDetails", r -> {
            JSONObject u = r.user();
            JSONObject m = find("messages", "id", r.s("blog_id"));
            if (u == null || m == null || !m.optString("user_id").equals(u.getString("id"))) {
                return err("没有这条留言");
            }
            put(m, "read", "1");
            int[] age = age(u.optString("birthday"));
            JSONObject top = obj("i_user_id", u.getString("id"), "baby_name", u.optString("name"), "age_month", String.valueOf(age[0]),
                    "age_day", String.valueOf(age[1]), "face", face(u), "i_content", enc(m.optString("i_content")),
                    "distance_time", ago(m.optString("otime")), "i_pic", pics(m.optString("i_pic").split("\\|")));
            List<JSONObject> replies = new ArrayList<JSONObject>();
            JSONArray t = m.getJSONArray("replies");
            for (int i = 0; i < t.length(); i++) {
                JSONObject x = t.getJSONObject(i);
                JSONObject p = x.has("partner_id") ? find("partners", "id", x.getString("partner_id")) : null;
                JSONObject who = p != null ? p : find("users", "id", x.optString("user_id"));
                replies.add(obj("reply_id", m.getString("id") + "_" + (i + 1), "i_content", enc(x.optString("i_content")),
                        "distance_time", ago(x.optString("otime")), "i_otime", x.optString("otime"),
                        "reply_user_name", who == null ? "" : who.optString("name"), "reply_user_type", p != null ? "1" : "0",
                        "reply_user_id", who == null ? "" : who.getString("id"),
                        "face", p != null ? pics(p.optString("face")) : face(who == null ? new JSONObject() : who),
                        "i_pic", pics(x.optString("i_pic").split("\\|"))));
            }
            return one(obj("I_List", obj("top_content", new JSONArray().put(top), "reply_list", HomeApi.page(replies, r))));
        });
        METHODS.put("ReplyMessageToPartner", r -> {
            JSONObject u = r.user();
            JSONObject m = find("messages", "id", r.s("blog_id"));
            if (u == null || m == null || !m.optString("user_id").equals(u.getString("id"))) {
                return err("没有这条留言");
            }
            if (r.s("i_content").trim().isEmpty() && r.s("i_pic").isEmpty()) {
                return err("请输入回复内容");
            }
            m.getJSONArray("replies").put(obj("user_id", u.getString("id"), "i_content", r.s("i_content"), "i_pic", r.s("i_pic"), "otime", now()));
            return ok("1");
        });
    }

    /** The agents of a city (Show_LamajieMore_New, sort=2), as list rows with the phone number. */
    static Object agents(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray t = table("partners");
        for (int i = 0; i < t.length(); i++) {
            JSONObject p = t.getJSONObject(i);
            if (p.optString("sort").equals("2") && HomeApi.inCity(p.optString("city"), r.s("i_city"))) {
                rows.add(row(p));
            }
        }
        return one(obj("I_List", HomeApi.page(rows, r)));
    }

    /** A partner as a row of the expert and agent lists. */
    static JSONObject row(JSONObject p) throws Exception {
        return obj("id", p.getString("id"), "i_name", p.optString("name"), "i_expert", p.optString("expert"), "i_city", p.optString("city"),
                "i_sex", p.optString("sex"), "i_sort", p.optString("sort"), "i_intr", enc(p.optString("intr")), "i_company", p.optString("company"),
                "i_funs_num", String.valueOf(count("partner_follows", "partner_id", p.getString("id"), null, null)),
                "i_yaoqing_num", String.valueOf(count("code_requests", "agent_id", p.getString("id"), null, null)),
                "i_tel", p.optString("tel"), "i_face", pics(p.optString("face")));
    }

    /** The records of a table whose field equals the value (and whose second field, unless null, equals the second value). */
    static int count(String table, String field, String value, String field2, String value2) throws Exception {
        int n = 0;
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (o.optString(field).equals(value) && (field2 == null || o.optString(field2).equals(value2))) {
                n++;
            }
        }
        return n;
    }
}
