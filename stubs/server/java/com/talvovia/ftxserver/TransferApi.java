/* Part of the game server stand-in (see GameServer): the endpoints of one area of the app. */
package com.talvovia.ftxserver;

class TransferApi {
	static void register(GameServer s) {
	}
}
