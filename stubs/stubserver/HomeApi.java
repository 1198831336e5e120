/*
 * Part of the stand-in server (see StubServer): the home feed, the daily record, the potential and body tests, the Me tab's counts, fans and follows, my posts.
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class HomeApi {

    /** The host that image paths are handed out under (the app loads them as full URLs). */
    static final String HOST = "http://api.example";
    static final String[] RECORD_FIELDS = {"br_direction", "tunye", "isBath", "meal_time", "milk_amount", "sleep_time",
            "fushi_sort", "milk_time_m", "defecate_color"};
    /** The areas of the potential test by i_step 1..5, with the result's quotient and course list names. */
    static final String[] AREAS = {"", "认知", "运动", "精细动作", "语言", "社会交往"};
    static final String[] QUOTIENTS = {"", "syxq", "dydq", "jxdzq", "yyq", "grsjq"};
    static final String[] CLASS_LISTS = {"", "renzhi_class_list", "yundong_class_list", "jingxi_class_list", "yuyan_class_list", "shehui_class_list"};

    static void register() {
        METHODS.put("Show_Index_Info_New", r -> {
            String city = r.s("City_Name");
            JSONArray top = new JSONArray();
            JSONArray ads = table("banner_ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (inCity(ad.optString("city"), city)) {
                    JSONArray list = new JSONArray();
                    JSONArray ps = ad.getJSONArray("pics");
                    for (int k = 0; k < ps.length(); k++) {
                        JSONObject p = ps.getJSONObject(k);
                        list.put(obj("i_p", url(p.getString("i_p")), "picWidth", p.getInt("picWidth"), "picHeight", p.getInt("picHeight")));
                    }
                    top.put(obj("i_name", ad.getString("i_name"), "i_pic", pics(ad.getString("face")), "i_pic_list", list));
                }
            }
            List<JSONObject> feed = new ArrayList<JSONObject>();
            JSONArray items = table("index_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (inCity(it.optString("city"), city)) {
                    feed.add(obj("id", it.getString("id"), "i_content", enc(it.getString("i_content")), "i_replay_num", "0",
                            "distance_time", ago(it.getString("otime")), "otime", it.getString("otime"), "i_name", it.getString("i_name"),
                            "i_pic", pics(it.getString("i_pic")), "i_face", pics(it.getString("i_face")), "city", it.optString("city"),
                            "blog_sort", "", "quan_name", it.getString("quan_name"), "quan_logo", pics(it.optString("quan_logo")),
                            "common_flag", it.getString("common_flag")));
                }
            }
            // posts with pictures are shown too, as topics (flag 1), in their poster's city
            JSONArray blogs = table("blogs");
            for (int i = 0; i < blogs.length(); i++) {
                JSONObject b = blogs.getJSONObject(i);
                JSONObject u = find("users", "id", b.optString("user_id"));
                if (u != null && !b.optString("i_pic").isEmpty() && inCity(u.optString("city"), city)) {
                    JSONObject sort = find("blog_sorts", "id", b.optString("sort_id"));
                    feed.add(obj("id", b.getString("id"), "i_content", enc(b.optString("i_content")), "i_replay_num", String.valueOf(replies(b)),
                            "distance_time", ago(b.optString("otime")), "otime", b.optString("otime"), "i_name", u.optString("name"),
                            "i_pic", pics(b.getString("i_pic").split("\\|")), "i_face", face(u), "city", u.optString("city"),
                            "blog_sort", b.optString("sort_id"), "quan_name", sort == null ? "" : sort.optString("i_name"),
                            "quan_logo", pics(sort == null ? "" : sort.optString("i_pic")), "common_flag", "1"));
                }
            }
            Collections.sort(feed, (a, b) -> b.optString("otime").compareTo(a.optString("otime")));
            return one(obj("I_List", obj("top_piclist", top, "blog_list", page(feed, r))));
        });
        METHODS.put("Add_YyjcRecordNew", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            JSONObject rec = null;
            JSONArray t = table("records");
            for (int i = 0; i < t.length(); i++) {
                JSONObject o = t.getJSONObject(i);
                if (o.optString("user_id").equals(u.getString("id")) && o.optString("i_otime").equals(today())) {
                    rec = o;
                }
            }
            if (rec == null) {
                rec = obj("user_id", u.getString("id"), "i_otime", today());
                t.put(rec);
            }
            for (String k : RECORD_FIELDS) {
                put(rec, k, r.s(k));
            }
            return ok("1");
        });
        METHODS.put("PotentialTest_Start_Test", r -> {
            String birthday = r.s("birthday");
            String uid = "";
            if (birthday.isEmpty()) {
                JSONObject u = r.user();
                if (u == null) {
                    return err("请先登录");
                }
                birthday = u.optString("birthday");
                uid = u.getString("id");
            }
            int months = AccountApi.monthsAge(birthday);
            JSONArray ids = new JSONArray();
            JSONArray items = table("potential_items");
            for (int step = 1; step <= 5; step++) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject it = items.getJSONObject(i);
                    if (it.getInt("step") == step && it.getInt("month_from") <= months && months <= it.getInt("month_to")) {
                        ids.put(it.getString("id"));
                    }
                }
            }
            if (ids.length() == 0) {
                return err("暂无该月龄的测评题目");
            }
            JSONObject test = obj("id", String.valueOf(next("potential_test")), "user_id", uid, "birthday", birthday,
                    "yueling", months, "items", ids, "answers", new JSONObject(), "saved", "0", "otime", now());
            table("potential_tests").put(test);
            return question(test, 0);
        });
        METHODS.put("PotentialTest_GoForward", r -> {
            JSONObject test = find("potential_tests", "id", r.s("uid"));
            if (test == null) {
                return err("测评不存在");
            }
            JSONArray ids = test.getJSONArray("items");
            int at = -1;
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getString(i).equals(r.s("timu_id_now"))) {
                    at = i;
                }
            }
            if (at < 0) {
                return err("题目不存在");
            }
            put(test.getJSONObject("answers"), ids.getString(at), "1".equals(r.s("button")) ? "1" : "0");
            if (at + 1 < ids.length()) {
                return question(test, at + 1);
            }
            return one(obj("msg", "Test_End", "i_id", test.getString("id")));
        });
        METHODS.put("PotentialTest_GetTestResult", r -> {
            JSONObject test = find("potential_tests", "id", r.s("record_id"));
            if (test == null) {
                return err("测评不存在");
            }
            int[] total = new int[6];
            int[] passed = new int[6];
            JSONArray ids = test.getJSONArray("items");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject it = find("potential_items", "id", ids.getString(i));
                int step = it.getInt("step");
                total[step] += it.getInt("i_fen");
                total[0] += it.getInt("i_fen");
                if ("1".equals(test.getJSONObject("answers").optString(it.getString("id")))) {
                    passed[step] += it.getInt("i_fen");
                    passed[0] += it.getInt("i_fen");
                }
            }
            int yueling = test.getInt("yueling");
            JSONObject res = obj("yueling", String.valueOf(yueling),
                    "zhiling", String.valueOf(Math.round((float) yueling * passed[0] / total[0])));
            StringBuilder analysis = new StringBuilder("本次测评共" + ids.length() + "项，");
            int sum = 0;
            int areas = 0;
            for (int step = 1; step <= 5; step++) {
                int q = total[step] == 0 ? 0 : Math.round(100f * passed[step] / total[step]);
                put(res, QUOTIENTS[step], String.valueOf(q));
                if (total[step] > 0) {
                    sum += q;
                    areas++;
                    analysis.append(AREAS[step]).append(q >= 80 ? "发展良好" : q >= 50 ? "发展一般" : "有待加强").append(step < 5 ? "，" : "。");
                }
                JSONArray list = new JSONArray();
                for (JSONObject c : courses(test, step)) {
                    list.put(obj("class_name", c.getString("name"), "class_pic", pics(c.getString("pic")), "class_part_id", c.getString("id")));
                }
                put(res, CLASS_LISTS[step], list);
            }
            int eve = areas == 0 ? 0 : Math.round((float) sum / areas);
            put(res, "eve_q", String.valueOf(eve));
            put(res, "gotall_content_1", analysis.toString());
            put(res, "content_fenxi_2", eve >= 80 ? "宝宝整体发育良好，请继续保持。" : eve >= 50
                    ? "宝宝整体发育正常，可多做推荐课程中的游戏。" : "宝宝部分能区发展较慢，建议按推荐课程多加练习，必要时咨询专家。");
            return one(obj("test_result", res));
        });
        METHODS.put("PotentialTest_SaveRecord", r -> {
            JSONObject u = r.user();
            JSONObject test = find("potential_tests", "id", r.s("record_id"));
            if (u == null || test == null) {
                return err(u == null ? "请先登录" : "测评不存在");
            }
            put(test, "user_id", u.getString("id"));
            put(test, "saved", "1");
            return one(obj("msg", "PotentialTest_SaveRecord", "msg_word", "保存成功"));
        });
        METHODS.put("PotentialTest_GetTestHistory", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : saved("potential_tests", u)) {
                list.put(obj("test_id", t.getString("id"), "test_date", t.getString("otime").substring(0, 10),
                        "age_month", String.valueOf(t.getInt("yueling"))));
            }
            return one(obj("history_list", list));
        });
        METHODS.put("BodyTestResult", r -> {
            String sex = "0".equals(r.s("sex")) ? "0" : "1";
            int months = AccountApi.monthsAge(r.s("birthday"));
            int height = r.i("height", 0);
            int weight = r.i("weight", 0);
            JSONObject u = r.user();
            JSONObject test = obj("id", String.valueOf(next("body_test")), "user_id", u == null ? "" : u.getString("id"),
                    "sex", sex, "birthday", r.s("birthday"), "height", String.valueOf(height), "weight", String.valueOf(weight),
                    "birth_weight", r.s("birth_weight"), "age_month", String.valueOf(months), "saved", "0", "otime", now());
            table("body_tests").put(test);
            String who = ("1".equals(sex) ? "男" : "女") + "宝宝";
            double[] h = reference(sex, months, "height");
            double[] w = reference(sex, months, "weight");
            String hr = rate(height, h);
            String wr = rate(weight, w);
            JSONArray weeks = new JSONArray();
            for (int week = 1; week <= 4; week++) {
                JSONArray list = new JSONArray();
                for (JSONObject c : weekCourses(months, week)) {
                    list.put(obj("active_id", c.getString("id"), "active_name", enc(c.getString("name")), "i_pic", c.getString("pic"),
                            "active_intr", enc(c.optString("gaiyao"))));
                }
                weeks.put(obj("class_list", list));
            }
            JSONObject res = obj("record_id", test.getString("id"), "height", height + "cm（" + hr + "）", "weight", weight + "kg（" + wr + "）",
                    "h_content", "身高" + height + "cm，" + months + "个月" + who + "的标准身高为" + h[0] + "cm，属于" + hr + "。",
                    "w_content", "体重" + weight + "kg，" + months + "个月" + who + "的标准体重为" + w[0] + "kg，属于" + wr + "。",
                    "class_list", weeks);
            return one(obj("result", new JSONArray().put(res)));
        });
        METHODS.put("BodyTestResult_SaveOrDelete", r -> {
            JSONObject u = r.user();
            JSONObject test = find("body_tests", "id", r.s("record_id"));
            if (u == null || test == null) {
                return err(u == null ? "请先登录" : "测评不存在");
            }
            put(test, "user_id", u.getString("id"));
            put(test, "saved", "1".equals(r.s("ok")) ? "1" : "0");
            return one(obj("msg_code", "1", "msg_word", "1".equals(r.s("ok")) ? "保存成功" : "已删除"));
        });
        METHODS.put("BodyTest_GetTestHistory", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : saved("body_tests", u)) {
                list.put(obj("test_id", t.getString("id"), "test_date", t.getString("otime").substring(0, 10), "age_month", t.getString("age_month"),
                        "height", t.getString("height"), "weight", t.getString("weight"), "birth_weight", t.getString("birth_weight"),
                        "Sex", t.getString("sex"), "Birthday", t.getString("birthday")));
            }
            return one(obj("history_list", list));
        });
        METHODS.put("Get_List_User_Info", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String me = u.getString("id");
            int unread = 0;
            JSONArray msgs = table("messages");
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject m = msgs.getJSONObject(i);
                if (m.optString("user_id").equals(me) && "0".equals(m.optString("read"))) {
                    unread++;
                }
            }
            return one(obj("msg_unchecked", String.valueOf(unread), "fans_num", String.valueOf(follows("friend_id", me).size()),
                    "my_concern", String.valueOf(follows("user_id", me).size() + followedPartners(me).size())));
        });
        METHODS.put("Get_User_Fans", r -> people(r, "friend_id", "user_id"));
        METHODS.put("Get_User_Concern", r -> people(r, "user_id", "friend_id"));
        METHODS.put("Friend_Add", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String you = r.s("o_id");
            if (find("users", "id", you) == null && find("partners", "id", you) != null) {
                if (PeopleApi.count("partner_follows", "partner_id", you, "user_id", u.getString("id")) == 0) {
                    table("partner_follows").put(obj("user_id", u.getString("id"), "partner_id", you));
                }
                return one(obj("msg", "Friend_Add", "msg_word", ""));
            }
            if (find("users", "id", you) == null || you.equals(u.getString("id"))) {
                return err("不能关注该用户");
            }
            if (!isFollowing(u.getString("id"), you)) {
                table("friends").put(obj("user_id", u.getString("id"), "friend_id", you));
            }
            return one(obj("msg", "Friend_Add", "msg_word", ""));
        });
        METHODS.put("Friend_Del", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            // a follow list row names a user or, with isAgent "1", an expert or agent (their ids don't overlap)
            for (String[] follow : new String[][] {{"friends", "friend_id"}, {"partner_follows", "partner_id"}}) {
                JSONArray t = table(follow[0]);
                for (int i = t.length() - 1; i >= 0; i--) {
                    JSONObject f = t.getJSONObject(i);
                    if (f.optString("user_id").equals(u.getString("id")) && f.optString(follow[1]).equals(r.s("i_uid_you"))) {
                        t.remove(i);
                    }
                }
            }
            return ok("1");
        });
        METHODS.put("Get_List_User_Blog", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray blogs = table("blogs");
            for (int i = 0; i < blogs.length(); i++) {
                if (blogs.getJSONObject(i).optString("user_id").equals(u.getString("id"))) {
                    mine.add(blogs.getJSONObject(i));
                }
            }
            Collections.sort(mine, (a, b) -> b.optString("otime").compareTo(a.optString("otime")));
            JSONArray list = new JSONArray();
            int[] age = age(u.optString("birthday"));
            JSONArray page = page(mine, r);
            for (int i = 0; i < page.length(); i++) {
                JSONObject b = page.getJSONObject(i);
                String pic = b.optString("i_pic");
                JSONArray zan = b.optJSONArray("zan_users");
                list.put(obj("blog_id", b.getString("id"), "i_replay", String.valueOf(replies(b)), "i_content", enc(b.optString("i_content")),
                        "i_pic", pic.isEmpty() ? new JSONArray() : pics(pic.split("\\|")), "i_otime", b.optString("otime"),
                        "distance_time", ago(b.optString("otime")), "i_isHot", b.optString("is_top", "0"),
                        "i_isNew", ago(b.optString("otime")).endsWith("天前") ? "0" : "1", "hasPic", pic.isEmpty() ? "0" : "1",
                        "i_zan", String.valueOf(zan == null ? 0 : zan.length()), "i_Forward_Num", "0", "face", face(u),
                        "i_uid", u.getString("id"), "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1]),
                        "i_name", u.optString("name")));
            }
            return one(obj("I_List", list));
        });
    }

    /** The next item of a potential test, as the screen asks it. */
    static JSONArray question(JSONObject test, int n) throws Exception {
        JSONObject it = find("potential_items", "id", test.getJSONArray("items").getString(n));
        return one(obj("msg", "Test_Now", "uid", test.getString("id"), "i_id", it.getString("id"), "i_fen", String.valueOf(it.getInt("i_fen")),
                "i_step", String.valueOf(it.getInt("step")), "i_gongju", it.getString("i_gongju"), "i_zuofa", it.getString("i_zuofa"),
                "i_biaozhun", it.getString("i_biaozhun")));
    }

    /** The median and standard deviation of a measure for sex and month age, between the reference ages. */
    static double[] reference(String sex, int months, String measure) throws Exception {
        JSONArray t = table("body_reference");
        JSONObject lo = null;
        JSONObject hi = null;
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (o.getString("sex").equals(sex)) {
                if (o.getInt("month") <= months && (lo == null || o.getInt("month") > lo.getInt("month"))) {
                    lo = o;
                }
                if (o.getInt("month") >= months && (hi == null || o.getInt("month") < hi.getInt("month"))) {
                    hi = o;
                }
            }
        }
        lo = lo == null ? hi : lo;
        hi = hi == null ? lo : hi;
        double f = hi.getInt("month") == lo.getInt("month") ? 0 : (double) (months - lo.getInt("month")) / (hi.getInt("month") - lo.getInt("month"));
        double median = lo.getDouble(measure) + f * (hi.getDouble(measure) - lo.getDouble(measure));
        double sd = lo.getDouble(measure + "_sd") + f * (hi.getDouble(measure + "_sd") - lo.getDouble(measure + "_sd"));
        return new double[]{Math.round(median * 10) / 10.0, sd};
    }

    /** How far a value lies from the median, in standard deviations. */
    static String rate(int value, double[] ref) {
        double z = (value - ref[0]) / ref[1];
        return z < -2 ? "偏低" : z < -1 ? "中下" : z <= 1 ? "正常" : z <= 2 ? "中上" : "偏高";
    }

    /** The courses that train the items of one area (i_step) of a test, each once. */
    static List<JSONObject> courses(JSONObject test, int step) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray ids = test.getJSONArray("items");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject it = find("potential_items", "id", ids.getString(i));
            JSONArray cs = it.getInt("step") == step ? it.getJSONArray("course_ids") : new JSONArray();
            for (int k = 0; k < cs.length(); k++) {
                JSONObject c = find("courses", "id", cs.getString(k));
                if (c != null && !out.contains(c)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** The courses of one week of a month age (the course table's ages are 4 to 28), for the body test. */
    static List<JSONObject> weekCourses(int months, int week) throws Exception {
        int age = Math.max(4, Math.min(28, months));
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = table("courses");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.getJSONObject(i);
            if (c.optInt("age") == age && c.optInt("week") == week) {
                out.add(c);
            }
        }
        return out;
    }

    /** The saved tests of a user in a test table, newest first. */
    static List<JSONObject> saved(String table, JSONObject u) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (o.optString("user_id").equals(u.getString("id")) && "1".equals(o.optString("saved"))) {
                out.add(0, o);
            }
        }
        return out;
    }

    /** The follow records whose field names the user. */
    static List<JSONObject> follows(String field, String id) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = table("friends");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).optString(field).equals(id)) {
                out.add(t.getJSONObject(i));
            }
        }
        return out;
    }

    /** The experts and agents that the user follows. */
    static List<JSONObject> followedPartners(String me) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = table("partner_follows");
        for (int i = 0; i < t.length(); i++) {
            JSONObject p = find("partners", "id", t.getJSONObject(i).optString("partner_id"));
            if (t.getJSONObject(i).optString("user_id").equals(me) && p != null) {
                out.add(p);
            }
        }
        return out;
    }

    static boolean isFollowing(String me, String you) throws Exception {
        for (JSONObject f : follows("user_id", me)) {
            if (f.optString("friend_id").equals(you)) {
                return true;
            }
        }
        return false;
    }

    /** The fans (mine = friend_id) or the follows (mine = user_id) of the user, with whether the user follows each. */
    static Object people(StubServer.Req r, String mine, String other) throws Exception {
        JSONObject u = r.user();
        if (u == null) {
            return err("请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : follows(mine, u.getString("id"))) {
            JSONObject p = find("users", "id", f.optString(other));
            if (p != null) {
                int[] age = age(p.optString("birthday"));
                list.put(obj("name", p.optString("name"), "head", p.optString("icon").isEmpty() ? new JSONArray() : pics(p.optString("icon")),
                        "id", p.getString("id"), "sex", p.optString("gender"), "city", p.optString("city"),
                        "is_concern", isFollowing(u.getString("id"), p.getString("id")) ? "1" : "0", "intr", "", "isAgent", "0",
                        "age_month", String.valueOf(age[0]), "age_day", String.valueOf(age[1])));
            }
        }
        if ("user_id".equals(mine)) { // the follows also list the experts and agents followed with Follow_Partner
            for (JSONObject p : followedPartners(u.getString("id"))) {
                list.put(obj("name", p.optString("name"), "head", pics(p.optString("face")), "id", p.getString("id"), "sex", p.optString("sex"),
                        "city", p.optString("city"), "is_concern", "1", "intr", p.optString("intr"), "isAgent", "1"));
            }
        }
        return one(obj("list", list));
    }

    static int replies(JSONObject blog) throws Exception {
        int n = 0;
        JSONArray t = table("blog_replies");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).optString("blog_id").equals(blog.optString("id"))) {
                n++;
            }
        }
        return n;
    }

    /** The records of one page (Page_No from 1, Page_Size). */
    static JSONArray page(List<JSONObject> all, StubServer.Req r) {
        int size = r.i("Page_Size", 20);
        int from = (r.i("Page_No", 1) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** Whether something of a city is shown for the city asked ("" on either side: everywhere). */
    static boolean inCity(String city, String asked) {
        return city.isEmpty() || asked.isEmpty() || city.replace("市", "").equals(asked.replace("市", ""));
    }

    /** Months and days of age from a yyyy-MM-dd (or yyyy/MM/dd) birthday to today. */
    static int[] age(String birthday) {
        int months = AccountApi.monthsAge(birthday);
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday.replace('/', '-')));
            b.add(Calendar.MONTH, months);
            return new int[]{months, (int) ((System.currentTimeMillis() - b.getTimeInMillis()) / 86400000L)};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    static JSONArray face(JSONObject user) {
        return pics(user.optString("icon").isEmpty() ? "/img/face.png" : user.optString("icon"));
    }

    /** [{i_p: full URL}] of the non-empty paths. */
    static JSONArray pics(String... paths) {
        JSONArray a = new JSONArray();
        for (String p : paths) {
            if (!p.isEmpty()) {
                a.put(obj("i_p", url(p)));
            }
        }
        return a;
    }

    static String url(String path) {
        return path.startsWith("/") ? HOST + path : path;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
