/*
 * Part of the backend replacement: the endpoints of accompaniments: styles, lists, plays and favourites.
 */
package stubserver;

class MusicApi {

    static void register(Server s) {
    }
}
