/*
 * Part of the stand-in server (see StubServer): circles, question boards, posts and replies, baby home pages, experts and agents, messages.
 */
package stubserver;

import static stubserver.StubServer.*;

class CommunityApi {

    static void register() {
    }
}
