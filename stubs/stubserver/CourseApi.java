/*
 * Part of the stand-in server (see StubServer): courses, their comments, products and the shop.
 */
package stubserver;

import static stubserver.StubServer.*;

class CourseApi {

    static void register() {
    }
}
