/*
 * Fetches the whole body of a URL by GET into a byte array, throwing on any failure.
 */
package com.talvovia.ftx.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（启动页广告图片）
 */
public class UpdateUtils {
	private String url;

	public UpdateUtils(String url) {
		this.url = url;
	}

	/**
	 * GET请求url，返回内容的字节；非200时抛出异常
	 */
	public byte[] readImage() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		InputStream is = null;
		try {
			conn.setRequestMethod("GET");
			// Connecting may take up to 10 s and each read may wait up to 60 s before an exception
			// is thrown.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// For example a 404 throws an IOException that names the code and the URL.
				throw new IOException("HTTP " + code + " " + url);
			}
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads 4 KB at a time until read returns -1, so the whole body is kept in memory.
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			conn.disconnect();
		}
	}
}
