/*
 * Part of the backend replacement: the endpoints of the home tabs: rankings, banners, articles, friends and favourites.
 */
package stubserver;

class HomeApi {

    static void register(Server s) {
    }
}
