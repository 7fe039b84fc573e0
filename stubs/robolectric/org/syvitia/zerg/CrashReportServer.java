/*
 * Stand-in for the crash-report server: keeps each report posted to it, its form fields (in forms)
 * and the packed report of its "data" field base64-decoded, and answers 200.
 */
package org.syvitia.zerg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReportServer extends FormServer {
	/** The "data" field of each report, decoded. */
	public final List<byte[]> data = Collections.synchronizedList(new ArrayList<>());

	public CrashReportServer() throws IOException {
	}

	@Override
	protected String answer(Map<String, String> form) {
		data.add(Base64.getMimeDecoder().decode(form.getOrDefault("data", "")));
		return "ok";
	}
}
