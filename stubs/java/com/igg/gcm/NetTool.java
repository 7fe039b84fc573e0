/* Stand-in for the push library's network helper, which cannot be had here: a plain HTTP GET. */
package com.igg.gcm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool {
	public static String executeHttpGet(String strUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
