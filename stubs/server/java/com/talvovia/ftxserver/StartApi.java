/* Part of the game server stand-in (see GameServer): the app's start (version, session, splash ad). */
package com.talvovia.ftxserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class StartApi {
	static void register(final GameServer s) {
		final Store st = s.store;
		// The latest version is a setting of the stand-in (Store.latestVersion); the app compares it with its versionCode.
		s.on("Update.php", r -> GameServer.ok("<update><version>" + st.latestVersion + "</version><name>ftx"
				+ st.latestVersion + "</name><url>" + GameServer.BASE + "download/ftx.apk</url></update>"));
		s.on("download/ftx.apk", r -> file("update.apk"));
		// 0 for a user this server knows, 100 for any other (0 when logged out).
		s.on("Init.php", r -> GameServer.code(st.user(r.i(8, 0)) != null ? 0 : 100));
		s.on("AdInfo.php", r -> GameServer.ok("<url>" + GameServer.BASE + "ad/splash.png</url><version>"
				+ st.adVersion + "</version>"));
		s.on("ad/splash.png", r -> file("splash.png"));
	}

	static byte[] file(String name) throws Exception {
		InputStream in = StartApi.class.getResourceAsStream("/serverdata/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
