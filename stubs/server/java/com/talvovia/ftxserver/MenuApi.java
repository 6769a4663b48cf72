/* Part of the game server stand-in (see GameServer): the endpoints of one area of the app. */
package com.talvovia.ftxserver;

class MenuApi {
	static void register(GameServer s) {
	}
}
