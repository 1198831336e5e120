/*
 * Part of the stand-in server (see StubServer): courses, their comments, products and the shop.
 * Tables: courses (class parts by month age and week) and products, from the seed; course_studies (who started
 * which course) and course_comments, written here. Show_Lamajie (the hot-mom home) gathers insurance, its agents,
 * parent-child activities and products.
 */
package stubserver;

import static stubserver.InsuranceApi.enc;
import static stubserver.InsuranceApi.inCity;
import static stubserver.InsuranceApi.page;
import static stubserver.InsuranceApi.pics;
import static stubserver.InsuranceApi.thumb;
import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class CourseApi {

    /** The host that the course screens put before a path, here also before the pictures handed out whole. */
    static final String HOST = "www.earlylearn.example";

    static void register() {
        METHODS.put("Get_xxjd", r -> {
            JSONObject u = r.user();
            int age = r.i("age", 4);
            JSONArray date = new JSONArray();
            for (int w = 1; w <= 4; w++) {
                date.put(obj("week" + w, week(age, w)));
            }
            StringBuilder months = new StringBuilder();
            for (int a = 4; a <= 28; a++) {
                months.append(a == 4 ? "" : "|").append(a).append(',').append(progress(u, a));
            }
            return one(obj("date", date, "months", months.toString()));
        });
        METHODS.put("Get_My_KC", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            int age = Math.max(4, Math.min(28, AccountApi.monthsAge(u.optString("birthday"))));
            JSONArray out = new JSONArray();
            for (int w = 1; w <= 3; w++) {
                out.put(obj("week" + w, week(age, w)));
            }
            return out;
        });
        METHODS.put("Get_Me_ClassPart_Info", r -> {
            JSONObject c = find("courses", "id", r.s("part_id"));
            if (c == null) {
                return err("该课程不存在");
            }
            String person = String.valueOf(students(c.optString("id")));
            return one(obj("class_id", c.optString("class_id"), "active_id", c.optString("id"), "active_name", enc(c.optString("name")),
                    "active_mubiao", enc(c.optString("mubiao")), "active_zhuyi", enc(c.optString("zhuyi")),
                    "active_buzhou", enc(c.optString("buzhou")), "active_user", person, "active_num_person", person,
                    "active_num_blog", String.valueOf(comments(c.optString("id")).length()), "pic", c.optString("pics")));
        });
        METHODS.put("Get_Me_ClassPart_Study", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            JSONObject c = find("courses", "id", r.s("part_id"));
            if (c == null) {
                return err("该课程不存在");
            }
            if (u.optString("Code").isEmpty()) {
                return one(obj("msg", "2", "msg_word", enc("该账号未激活")));
            }
            if (!studied(u, c.optString("id"))) {
                table("course_studies").put(obj("user_id", u.optString("id"), "part_id", c.optString("id"), "otime", now()));
            }
            return one(obj("msg", "1", "msg_word", HOST + c.optString("video")));
        });
        METHODS.put("Get_List_Part_Blog", r -> {
            JSONArray all = comments(r.s("part_id"));
            int size = r.i("I_p_2", 20);
            int from = Math.max(0, (r.i("I_p_1", 1) - 1) * size);
            JSONArray list = new JSONArray();
            for (int i = all.length() - 1 - from; i >= 0 && i > all.length() - 1 - from - size; i--) {
                list.put(row(all.getJSONObject(i)));
            }
            return one(obj("I_List", list));
        });
        METHODS.put("Add_CourseComment", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            if (find("courses", "id", r.s("class_part_id")) == null) {
                return err("该课程不存在");
            }
            if (r.s("i_content").trim().isEmpty() && r.s("i_pic").isEmpty()) {
                return err("请输入内容");
            }
            table("course_comments").put(obj("id", String.valueOf(next("course_comment")), "part_id", r.s("class_part_id"),
                    "user_id", u.optString("id"), "i_content", r.s("i_content"), "i_pic", r.s("i_pic"), "otime", now(),
                    "zan_users", new JSONArray()));
            return ok("1");
        });
        METHODS.put("Show_Product", r -> {
            JSONObject p = find("products", "id", r.s("id"));
            if (p == null) {
                return err("该商品不存在");
            }
            JSONArray pic = new JSONArray();
            JSONArray ps = p.optJSONArray("pics");
            for (int i = 0; ps != null && i < ps.length(); i++) {
                pic.put(thumb(ps.getString(i)).get(0));
            }
            return one(obj("i_name", enc(p.optString("name")), "i_content", enc(p.optString("content")),
                    "i_otime", p.optString("otime"), "i_price", p.optString("price"), "i_pic", pic));
        });
        METHODS.put("Show_Lamajie", r -> {
            String city = r.s("city_name");
            JSONObject bx = obj();
            JSONArray staff = new JSONArray();
            for (JSONObject o : inCity(table("insurance"), city)) {
                JSONArray agents = o.optJSONArray("agents");
                for (int i = 0; agents != null && i < agents.length(); i++) {
                    JSONObject p = find("partners", "id", agents.optString(i));
                    if (p != null) {
                        staff.put(obj("id", p.optString("id"), "name", p.optString("name"), "face", pics(p.optString("face"))));
                    }
                }
                bx = obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "i_company_name", o.optString("company"),
                        "i_company_id", o.optString("company_id"), "i_sort", o.optString("type"), "i_age", o.optString("age"),
                        "i_year", o.optString("year"), "i_person", o.optString("person"),
                        "i_characteristic", enc(o.optString("characteristic")), "i_range", enc(o.optString("range")),
                        "i_notice", enc(o.optString("notice")), "i_web", o.optString("web").isEmpty() ? "" : "http://" + HOST + o.optString("web"),
                        "i_otime", "", "i_face", thumb(o.optString("pic")));
                break;
            }
            JSONArray zj = new JSONArray();
            for (JSONObject o : inCity(table("activities"), city)) {
                if (o.optString("sort").equals("3")) {
                    JSONArray pic = new JSONArray();
                    JSONArray ps = o.optJSONArray("pics");
                    for (int i = 0; ps != null && i < ps.length(); i++) {
                        pic.put(thumb(ps.getJSONObject(i).optString("p")).get(0));
                    }
                    zj.put(obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "sort", "3", "i_content", enc(o.optString("content")),
                            "i_partner", "", "i_face", thumb(o.optString("pic")), "i_pic", pic, "i_otime", o.optString("end")));
                }
            }
            JSONArray lmg = new JSONArray();
            JSONArray t = table("products");
            for (int i = 0; i < t.length() && i < 4; i++) {
                JSONObject p = t.getJSONObject(i);
                lmg.put(obj("id", p.optString("id"), "i_name", enc(p.optString("name")), "i_company_name", p.optString("company"),
                        "sort", "4", "i_otime", p.optString("otime"), "i_company_id", p.optString("company_id"),
                        "i_content", enc(p.optString("content")), "i_price", p.optString("price"), "i_pic", thumb(p.optString("pic"))));
            }
            return one(obj("BaoxianList", bx, "stuff_list", staff, "ZaojiaoList", zj, "LaMaGo", lmg));
        });
    }

    /** Show_LamajieMore_New sort=4 (InsuranceApi hands it here): the shop's products, newest first, a page at a time. */
    static Object shop(Req r) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray t = table("products");
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject p = t.getJSONObject(i);
            rows.put(obj("id", p.optString("id"), "i_name", p.optString("name"), "i_otime", p.optString("otime"),
                    "i_content", enc(p.optString("content")), "i_price", p.optString("price"),
                    "i_face", pics(p.optString("pic")), "i_pic", thumb(p.optString("pic"))));
        }
        return page(r, rows);
    }

    /** A week's courses for a month age, as the course lists read them. */
    static JSONArray week(int age, int week) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray t = table("courses");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.getJSONObject(i);
            if (c.optInt("age") == age && c.optInt("week") == week) {
                out.put(obj("id", c.optString("id"), "i_name", enc(c.optString("name")), "i_gaiyao", enc(c.optString("gaiyao")),
                        "i_pic", c.optString("pic"), "video", c.optString("video"),
                        "active_num_person", String.valueOf(students(c.optString("id"))),
                        "active_num_blog", String.valueOf(comments(c.optString("id")).length())));
            }
        }
        return out;
    }

    /** How far the user is with a month age's courses: 0 none started, 1 some, 2 all. */
    static int progress(JSONObject u, int age) {
        int all = 0;
        int done = 0;
        JSONArray t = table("courses");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.optJSONObject(i);
            if (c.optInt("age") == age) {
                all++;
                done += u != null && studied(u, c.optString("id")) ? 1 : 0;
            }
        }
        return done == 0 ? 0 : done < all ? 1 : 2;
    }

    static boolean studied(JSONObject u, String part) {
        JSONArray t = table("course_studies");
        for (int i = 0; i < t.length(); i++) {
            JSONObject s = t.optJSONObject(i);
            if (s.optString("user_id").equals(u.optString("id")) && s.optString("part_id").equals(part)) {
                return true;
            }
        }
        return false;
    }

    static int students(String part) {
        int n = 0;
        JSONArray t = table("course_studies");
        for (int i = 0; i < t.length(); i++) {
            n += t.optJSONObject(i).optString("part_id").equals(part) ? 1 : 0;
        }
        return n;
    }

    /** A course's comments, oldest first. */
    static JSONArray comments(String part) {
        JSONArray out = new JSONArray();
        JSONArray t = table("course_comments");
        for (int i = 0; i < t.length(); i++) {
            if (t.optJSONObject(i).optString("part_id").equals(part)) {
                out.put(t.optJSONObject(i));
            }
        }
        return out;
    }

    /** A comment as the comment list reads it. */
    static JSONObject row(JSONObject c) throws Exception {
        JSONObject u = find("users", "id", c.optString("user_id"));
        if (u == null) {
            u = obj();
        }
        JSONArray pic = new JSONArray();
        for (String p : c.optString("i_pic").split("\\|")) {
            if (!p.isEmpty()) {
                pic.put(obj("i_p", "http://" + HOST + p));
            }
        }
        int replies = 0;
        JSONArray t = table("course_comment_replies");
        for (int i = 0; i < t.length(); i++) {
            replies += t.optJSONObject(i).optString("comment_id").equals(c.optString("id")) ? 1 : 0;
        }
        int zan = c.optJSONArray("zan_users") == null ? 0 : c.optJSONArray("zan_users").length();
        int months = AccountApi.monthsAge(u.optString("birthday"));
        Calendar b = Calendar.getInstance();
        b.add(Calendar.MONTH, -months);
        int days;
        try {
            days = (int) ((b.getTimeInMillis() - new SimpleDateFormat("yyyy-MM-dd").parse(u.optString("birthday")).getTime()) / 86400000L);
        } catch (Exception e) {
            days = 0;
        }
        boolean fresh = ago(c.optString("otime")).matches("刚刚|.*分钟前|.*小时前");
        return obj("id", c.optString("id"), "i_class_part", c.optString("part_id"), "i_sort", "", "i_content", enc(c.optString("i_content")),
                "i_pic", pic, "i_distance_time", ago(c.optString("otime")), "i_otime", c.optString("otime"),
                "i_user_id", c.optString("user_id"), "i_Forward", "0", "i_zan", String.valueOf(zan), "i_Forward_Num", "0",
                "i_Album", "", "baby_name", u.optString("name"), "age_month", String.valueOf(months), "age_day", String.valueOf(days),
                "i_user_face", pics(u.optString("icon")).length() > 0 ? pics(u.optString("icon")) : new JSONArray().put(obj("i_p", "")),
                "i_replay", String.valueOf(replies), "isNew", fresh ? "1" : "0", "isHot", replies + zan >= 5 ? "1" : "0",
                "hasPic", pic.length() > 0 ? "1" : "0");
    }
}
