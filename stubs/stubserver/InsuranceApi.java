/*
 * Part of the stand-in server (see StubServer): insurance, activities, early-education products, the listings by sort (Show_LamajieMore_New) and the Blue Eagle sign-up.
 */
package stubserver;

import static stubserver.StubServer.*;

class InsuranceApi {

    static void register() {
        METHODS.put("Add_LY", r -> {
            if (r.s("name").isEmpty() || r.s("tel").isEmpty()) {
                return err("请填写姓名和电话");
            }
            table("blue_eagle").put(obj("name", r.s("name"), "sex", r.s("sex"), "address", r.s("address"),
                    "age", r.s("age"), "tel", r.s("tel"), "xm", r.s("xm"), "otime", now()));
            return one(obj("msg", "Add_LY"));
        });
    }
}
