/*
 * Part of the stand-in server (see StubServer): the home feed, the daily record, the potential and body tests, the Me tab's counts, fans and follows, my posts.
 */
package stubserver;

import static stubserver.StubServer.*;

class HomeApi {

    static void register() {
    }
}
