/*
 * Part of the backend replacement: the endpoints of singing: lyrics and publishing a take.
 */
package stubserver;

class SingApi {

    static void register(Server s) {
    }
}
