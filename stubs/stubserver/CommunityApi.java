/*
 * Part of the stand-in server (see StubServer): circles, question boards, posts and replies, replies to course comments.
 */
package stubserver;

import static stubserver.StubServer.*;

class CommunityApi {

    static void register() {
    }
}
