/*
 * Part of the stand-in server (see StubServer): insurance, activities, early-education products and the listings by sort (Show_LamajieMore_New).
 */
package stubserver;

import static stubserver.StubServer.*;

class InsuranceApi {

    static void register() {
    }
}
