/*
 * Part of the backend replacement: the endpoints of works, comments, gifts, follows, singers and battles.
 */
package stubserver;

class WorkApi {

    static void register(Server s) {
    }
}
