/*
 * Part of the backend replacement: the endpoints of the wallet: balances, coin orders and cash withdrawals.
 */
package stubserver;

class WalletApi {

    static void register(Server s) {
    }
}
