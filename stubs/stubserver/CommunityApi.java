/*
 * Part of the stand-in server (see StubServer): circles, question boards, posts and replies, replies to course comments.
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommunityApi {

    static void register() {
        // the circles by group, with the user's joined ones (userid: the plain user id, "" when logged out)
        METHODS.put("Show_Blog_Sort_NEW", r -> {
            String uid = r.s("userid");
            JSONArray mine = new JSONArray();
            Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
            JSONArray sorts = table("blog_sorts");
            for (int i = 0; i < sorts.length(); i++) {
                JSONObject s = sorts.getJSONObject(i);
                if (!"circle".equals(s.optString("kind"))) {
                    continue;
                }
                boolean joined = joined(uid, s.getString("id"));
                if (joined) {
                    mine.put(obj("id", s.getString("id"), "i_name", s.getString("i_name"), "i_pic", bare(s.getString("i_pic")),
                            "today_count", String.valueOf(todayCount(s.getString("id"))), "i_content", HomeApi.enc(s.getString("i_content"))));
                }
                if (!groups.containsKey(s.getString("group"))) {
                    groups.put(s.getString("group"), new JSONArray());
                }
                groups.get(s.getString("group")).put(obj("i_id", s.getString("id"), "i_name", s.getString("i_name"),
                        "i_status", joined ? "1" : "0", "i_pic", bare(s.getString("i_pic")),
                        "today_count", String.valueOf(todayCount(s.getString("id"))), "i_content", HomeApi.enc(s.getString("i_content"))));
            }
            JSONArray sortName = new JSONArray();
            for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
                sortName.put(obj("i_name", g.getKey(), "blog_list", g.getValue()));
            }
            return one(obj("My_Blog_List", mine, "sort_name", sortName));
        });
        METHODS.put("add_my_blog", r -> {
            JSONObject s = find("blog_sorts", "id", r.s("blog_id"));
            if (find("users", "id", r.s("user_id")) == null || s == null || !"circle".equals(s.optString("kind"))) {
                return err("没有这个圈子");
            }
            if (joined(r.s("user_id"), r.s("blog_id"))) {
                return err("已经加入这个圈子");
            }
            table("my_blogs").put(obj("user_id", r.s("user_id"), "sort_id", r.s("blog_id")));
            return ok("1");
        });
        METHODS.put("del_my_blog", r -> {
            JSONArray t = table("my_blogs");
            for (int i = 0; i < t.length(); i++) {
                JSONObject m = t.getJSONObject(i);
                if (m.optString("user_id").equals(r.s("userID")) && m.optString("sort_id").equals(r.s("blog_id"))) {
                    t.remove(i);
                    return ok("1");
                }
            }
            return err("没有加入这个圈子");
        });
        // the question boards
        METHODS.put("Get_wb_list", r -> {
            JSONArray data = new JSONArray();
            JSONArray sorts = table("blog_sorts");
            for (int i = 0; i < sorts.length(); i++) {
                JSONObject s = sorts.getJSONObject(i);
                if ("wb".equals(s.optString("kind"))) {
                    data.put(obj("id", s.getString("id"), "i_name", s.getString("i_name"), "i_pic", bare(s.getString("i_pic")),
                            "i_content", HomeApi.enc(s.getString("i_content")), "i_count", String.valueOf(todayCount(s.getString("id")))));
                }
            }
            return one(obj("data", data));
        });
        // a circle's or board's header, pinned posts and one page of the other posts, newest first
        METHODS.put("Show_Blog_list", r -> {
            JSONObject s = find("blog_sorts", "id", r.s("i_sort"));
            if (s == null) {
                return err("没有这个圈子");
            }
            List<JSONObject> posts = new ArrayList<JSONObject>();
            JSONArray top = new JSONArray();
            JSONArray blogs = table("blogs");
            for (int i = 0; i < blogs.length(); i++) {
                JSONObject b = blogs.getJSONObject(i);
                if (b.optString("sort_id").equals(s.getString("id"))) {
                    if ("1".equals(b.optString("is_top"))) {
                        JSONObject t = topic(b);
                        put(t, "face", t.getJSONArray("face").getJSONObject(0).getString("i_p"));
                        top.put(t);
                    } else {
                        posts.add(b);
                    }
                }
            }
            Collections.sort(posts, (a, b) -> key(b).compareTo(key(a)));
            JSONArray list = new JSONArray();
            JSONArray page = HomeApi.page(posts, r);
            for (int i = 0; i < page.length(); i++) {
                list.put(topic(page.getJSONObject(i)));
            }
            return one(obj("quan_name", s.getString("i_name"), "quan_intr", s.getString("i_content"),
                    "quan_logo", HomeApi.pics(s.getString("i_pic")), "Blog_list", list, "Top_List", top));
        });
        METHODS.put("Add_Blog", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            if (find("blog_sorts", "id", r.s("i_sort")) == null) {
                return err("请选择对应的问吧分类");
            }
            if (r.s("i_content").trim().isEmpty()) {
                return err("输入内容不能为空!");
            }
            table("blogs").put(obj("id", String.valueOf(next("blog")), "user_id", u.getString("id"), "sort_id", r.s("i_sort"),
                    "i_content", r.s("i_content"), "i_pic", r.s("i_pic"), "otime", now(), "zan_users", new JSONArray(), "is_top", "0"));
            return ok("1");
        });
        // a post's replies, oldest first
        METHODS.put("Get_List_Blog_Replay", r -> replies("blog_replies", "blog_id", r.s("blog_id"), r));
        // likes a post, once a user
        METHODS.put("Blog_CancelZan", r -> like(r.user(), find("blogs", "id", r.s("blog_id"))));
        METHODS.put("Replay_Blog", r -> reply(r, find("blogs", "id", r.s("blog_id")), "blog_replies", "blog_id"));
        // a course comment's replies, its like, a reply to it
        METHODS.put("Get_CourseCommentReply", r -> replies("course_comment_replies", "comment_id", r.s("comment_id"), r));
        METHODS.put("Zan_CourseComment", r -> like(r.user(), find("course_comments", "id", r.s("comment_id"))));
        METHODS.put("Reply_CourseComment", r -> reply(r, find("course_comments", "id", r.s("comment_id")), "course_comment_replies", "comment_id"));
    }

    static boolean joined(String userId, String sortId) throws Exception {
        JSONArray t = table("my_blogs");
        for (int i = 0; i < t.length(); i++) {
            JSONObject m = t.getJSONObject(i);
            if (m.optString("user_id").equals(userId) && m.optString("sort_id").equals(sortId)) {
                return true;
            }
        }
        return false;
    }

    /** Orders records by time, then by id. */
    static String key(JSONObject o) {
        return o.optString("otime") + String.format("%010d", o.optInt("id"));
    }

    /** The posts of a circle or board made today. */
    static int todayCount(String sortId) throws Exception {
        int n = 0;
        JSONArray blogs = table("blogs");
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject b = blogs.getJSONObject(i);
            if (b.optString("sort_id").equals(sortId) && b.optString("otime").startsWith(today())) {
                n++;
            }
        }
        return n;
    }

    /** A picture's URL without its scheme, as the circle lists hand it out. */
    static String bare(String path) {
        return HomeApi.url(path).replaceFirst("^http://", "");
    }

    /** A post as the circle lists show it. */
    static JSONObject topic(JSONObject b) throws Exception {
        JSONObject u = find("users", "id", b.optString("user_id"));
        if (u == null) {
            u = new JSONObject();
        }
        int[] age = HomeApi.age(u.optString("birthday"));
        String pic = b.optString("i_pic");
        int replies = HomeApi.replies(b);
        JSONArray zan = b.optJSONArray("zan_users");
        return obj("blog_id", b.getString("id"), "i_replay_num", String.valueOf(replies), "i_content", HomeApi.enc(b.optString("i_content")),
                "i_pic", pic.isEmpty() ? new JSONArray() : HomeApi.pics(pic.split("\\|")), "i_otime", b.optString("otime"),
                "distance_time", ago(b.optString("otime")), "i_IsHot", replies >= 10 ? "1" : "0",
                "i_IsNew", ago(b.optString("otime")).endsWith("天前") ? "0" : "1", "i_zan", String.valueOf(zan == null ? 0 : zan.length()),
                "i_Forward_Num", "0", "hasPic", pic.isEmpty() ? "0" : "1", "face", HomeApi.face(u), "i_uid", u.optString("id"),
                "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1]), "i_name", u.optString("name"), "user_real", "1");
    }

    /** One page of the replies in table whose field names the id, oldest first. */
    static JSONArray replies(String table, String field, String id, Req r) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).optString(field).equals(id)) {
                all.add(t.getJSONObject(i));
            }
        }
        Collections.sort(all, (a, b) -> key(a).compareTo(key(b)));
        JSONArray list = new JSONArray();
        JSONArray page = HomeApi.page(all, r);
        for (int i = 0; i < page.length(); i++) {
            JSONObject p = page.getJSONObject(i);
            JSONObject u = find("users", "id", p.optString("user_id"));
            if (u == null) {
                u = new JSONObject();
            }
            int[] age = HomeApi.age(u.optString("birthday"));
            String pic = p.optString("i_pic");
            list.put(obj("reply_id", p.getString("id"), "i_content", HomeApi.enc(p.optString("i_content")),
                    "distance_time", ago(p.optString("otime")), "i_otime", p.optString("otime"), "i_user_id", u.optString("id"),
                    "baby_name", u.optString("name"), "user_real", "1", "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1]),
                    "reply_userid", u.optString("id"), "i_user_face", HomeApi.face(u), "i_xpert", "0",
                    "i_pic", pic.isEmpty() ? new JSONArray() : HomeApi.pics(pic.split("\\|"))));
        }
        return one(obj("I_List", list));
    }

    /** Adds the user to the record's zan_users. */
    static JSONArray like(JSONObject u, JSONObject rec) throws Exception {
        if (u == null) {
            return err("请先登录");
        }
        if (rec == null) {
            return err("内容已删除");
        }
        if (!rec.has("zan_users")) {
            put(rec, "zan_users", new JSONArray());
        }
        JSONArray zan = rec.getJSONArray("zan_users");
        for (int i = 0; i < zan.length(); i++) {
            if (zan.getString(i).equals(u.getString("id"))) {
                return err("不可以重复点赞！");
            }
        }
        zan.put(u.getString("id"));
        return ok("1");
    }

    /** Stores a reply to the record (a post or a course comment) in table, under field. */
    static JSONArray reply(Req r, JSONObject rec, String table, String field) throws Exception {
        JSONObject u = r.user();
        if (u == null) {
            return err("请先登录");
        }
        if (rec == null) {
            return err("内容已删除");
        }
        if (r.s("i_content").trim().isEmpty() && r.s("i_pic").isEmpty()) {
            return err("回复内容不能为空");
        }
        table(table).put(obj("id", String.valueOf(next(table)), field, rec.getString("id"), "user_id", u.getString("id"),
                "uid", r.s("uid"), "i_content", r.s("i_content"), "i_pic", r.s("i_pic"), "otime", now()));
        return ok("1");
    }
}
