/*
 * Part of the stand-in server (see StubServer): insurance, activities, early-education products, the listings by sort (Show_LamajieMore_New) and the Blue Eagle sign-up.
 * Tables: insurance (sort 1), activities (sort 3 and 6), schools (sort 5), from the seed; takepart (who joined what) and bxdz (insurance customisation requests), written here.
 * Pictures are stored as paths under stubs/files; an "i_face" names the picture's "1_" thumbnail, as the screens expect.
 */
package stubserver;

import static stubserver.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class InsuranceApi {

    static final String HOST = "http://service.example";

    static void register() {
        METHODS.put("Add_LY", r -> {
            if (r.s("name").isEmpty() || r.s("tel").isEmpty()) {
                return err("请填写姓名和电话");
            }
            table("blue_eagle").put(obj("name", r.s("name"), "sex", r.s("sex"), "address", r.s("address"),
                    "age", r.s("age"), "tel", r.s("tel"), "xm", r.s("xm"), "otime", now()));
            return one(obj("msg", "Add_LY"));
        });
        METHODS.put("Show_LamajieMore_New", r -> {
            String sort = r.s("sort");
            JSONArray rows = new JSONArray();
            if (sort.equals("2")) {
                return PeopleApi.agents(r);
            } else if (sort.equals("4")) {
                return CourseApi.shop(r);
            } else if (sort.equals("1")) {
                for (JSONObject o : inCity(table("insurance"), r.s("i_city"))) {
                    rows.put(obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "i_price", o.optString("price"),
                            "i_characteristic", enc(o.optString("characteristic")), "i_pic", pics(o.optString("pic"))));
                }
            } else if (sort.equals("3") || sort.equals("6")) {
                for (JSONObject o : inCity(table("activities"), r.s("i_city"))) {
                    if (o.optString("sort").equals(sort)) {
                        // parent-child activities give their end as yyyy-MM-dd, insurance activities as yyyy/MM/dd
                        String end = sort.equals("6") ? o.optString("end").replace('-', '/') : o.optString("end");
                        rows.put(obj("id", o.optString("id"), "i_name", o.optString("name"), "act_end_time", end,
                                "act_area", o.optString("city"), "i_face", thumb(o.optString("pic")), "i_otime", o.optString("end")));
                    }
                }
            } else if (sort.equals("5")) {
                // read as a product row (MyChanPinListActivity) and as an expert row (ChanPinPage2): both field sets
                for (JSONObject o : inCity(table("schools"), r.s("i_city"))) {
                    String joined = String.valueOf(joined(o.optString("id"), "5"));
                    rows.put(obj("id", o.optString("id"), "i_name", o.optString("name"), "i_price", o.optString("price"),
                            "i_characteristic", enc(o.optString("characteristic")), "i_pic", pics(o.optString("pic")),
                            "i_expert", o.optString("expert"), "i_city", o.optString("area"), "i_sex", "", "i_sort", sort,
                            "i_intr", enc(o.optString("intr")), "i_company", o.optString("company"), "i_face", thumb(o.optString("pic")),
                            "i_funs_num", joined, "i_yaoqing_num", "0"));
                }
            } else {
                return err("没有这个分类");
            }
            return page(r, rows);
        });
        METHODS.put("Show_Nsurance", r -> {
            JSONObject o = find("insurance", "id", r.s("id"));
            if (o == null) {
                return err("该保险不存在");
            }
            JSONArray staff = new JSONArray();
            JSONArray agents = o.optJSONArray("agents");
            for (int i = 0; agents != null && i < agents.length(); i++) {
                JSONObject p = find("partners", "id", agents.optString(i));
                if (p != null) {
                    staff.put(obj("id", p.optString("id"), "name", p.optString("name"), "face", pics(p.optString("face"))));
                }
            }
            return one(obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "i_company", o.optString("company"),
                    "i_company_name", o.optString("company"), "i_company_id", o.optString("company_id"), "i_sort", o.optString("type"),
                    "i_age", o.optString("age"), "i_year", o.optString("year"), "i_person", o.optString("person"),
                    "i_characteristic", enc(o.optString("characteristic")), "i_range", enc(o.optString("range")),
                    "i_notice", enc(o.optString("notice")), "i_web", o.optString("web").isEmpty() ? "" : HOST + o.optString("web"),
                    "i_weixin_pic", HOST + o.optString("weixin_pic"), "stuff_list", staff, "i_face", thumb(o.optString("pic")),
                    "i_pic_list", picList(o)));
        });
        METHODS.put("Show_Partner_Active", r -> {
            JSONObject o = find("activities", "id", r.s("id"));
            if (o == null) {
                return err("该活动不存在");
            }
            return one(obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "i_face", thumb(o.optString("pic")),
                    "i_pic_list", picList(o), "i_content", enc(o.optString("content"))));
        });
        METHODS.put("Show_BabySchool", r -> {
            JSONObject o = find("schools", "id", r.s("id"));
            if (o == null) {
                return err("该课程不存在");
            }
            return one(obj("id", o.optString("id"), "i_name", enc(o.optString("name")), "show_area", enc(o.optString("area")),
                    "i_otime", enc(o.optString("otime")), "i_age", enc(o.optString("age")), "i_nengli", enc(o.optString("nengli")),
                    "i_address", enc(o.optString("address")), "i_face", thumb(o.optString("pic")), "i_pic_list", picList(o),
                    "i_about", enc(o.optString("about")), "i_content", enc(o.optString("content")),
                    "i_characteristic", enc(o.optString("characteristic"))));
        });
        METHODS.put("TakePartInActive", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String sort = r.s("active_sort");
            String table = sort.equals("1") ? "insurance" : sort.equals("5") ? "schools" : "activities";
            JSONObject o = find(table, "id", r.s("active_id"));
            if (o == null || (table.equals("activities") && !o.optString("sort").equals(sort))) {
                return err("该活动不存在");
            }
            JSONArray t = table("takepart");
            for (int i = 0; i < t.length(); i++) {
                JSONObject j = t.getJSONObject(i);
                if (j.optString("user_id").equals(u.optString("id")) && j.optString("active_id").equals(r.s("active_id"))
                        && j.optString("active_sort").equals(sort)) {
                    return err("您已经参与过了");
                }
            }
            t.put(obj("user_id", u.optString("id"), "active_id", r.s("active_id"), "active_sort", sort, "otime", now()));
            return ok("TakePartInActive");
        });
        METHODS.put("Add_BXDZ", r -> {
            JSONObject u = r.user();
            if (u == null) {
                return err("请先登录");
            }
            String[] keys = {"i_name", "i_for", "i_bir", "i_sex", "i_add", "i_hav", "i_total", "i_xq"};
            JSONObject o = obj("id", String.valueOf(next("bxdz")), "user_id", u.optString("id"), "otime", now());
            for (String k : keys) {
                if (r.s(k).trim().isEmpty()) {
                    return err("请填写完整的定制信息");
                }
                put(o, k, r.s(k));
            }
            table("bxdz").put(o);
            return ok("Add_BXDZ");
        });
    }

    /** The records for a city ("" or 全国: all); a record without a city is for the whole country. */
    static List<JSONObject> inCity(JSONArray t, String city) {
        city = city.replace("市", "").replace("县", "").trim();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.optJSONObject(i);
            String c = o.optString("city").replace("市", "");
            if (city.isEmpty() || city.equals("全国") || c.isEmpty() || c.equals(city)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Page Page_No (from 1) of Page_Size rows, as [{"I_List": [...]}]. */
    static JSONArray page(Req r, JSONArray rows) {
        int size = r.i("Page_Size", 20);
        int from = Math.max(0, (r.i("Page_No", 1) - 1) * size);
        JSONArray out = new JSONArray();
        for (int i = from; i < rows.length() && i < from + size; i++) {
            out.put(rows.opt(i));
        }
        return one(obj("I_List", out));
    }

    static int joined(String id, String sort) {
        JSONArray t = table("takepart");
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            JSONObject j = t.optJSONObject(i);
            if (j.optString("active_id").equals(id) && j.optString("active_sort").equals(sort)) {
                n++;
            }
        }
        return n;
    }

    /** [{"i_p": url}] of a picture path, or [] when there is none. */
    static JSONArray pics(String path) {
        return path.isEmpty() ? new JSONArray() : new JSONArray().put(obj("i_p", HOST + path));
    }

    /** The same for the picture's thumbnail, "1_" before its file name. */
    static JSONArray thumb(String path) {
        int i = path.lastIndexOf('/');
        return path.isEmpty() ? new JSONArray() : pics(path.substring(0, i + 1) + "1_" + path.substring(i + 1));
    }

    static JSONArray picList(JSONObject o) {
        JSONArray out = new JSONArray();
        JSONArray p = o.optJSONArray("pics");
        for (int i = 0; p != null && i < p.length(); i++) {
            JSONObject x = p.optJSONObject(i);
            out.put(obj("i_p", HOST + x.optString("p"), "picWidth", x.optInt("w"), "picHeight", x.optInt("h")));
        }
        return out;
    }

    static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
