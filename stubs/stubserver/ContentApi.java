/*
 * Part of the stand-in server (see StubServer): courses and their comments, products, the shop, insurance, activities, early-education products and the listings by sort.
 */
package stubserver;

import static stubserver.StubServer.*;

class ContentApi {

    static void register() {
    }
}
