/*
 * Part of the stand-in server (see StubServer): baby home pages, experts, agents and teachers, following them, invitation codes from agents, messages.
 */
package stubserver;

import static stubserver.StubServer.*;

class PeopleApi {

    static void register() {
    }
}
