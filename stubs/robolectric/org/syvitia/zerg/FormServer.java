/*
 * Base of the test-side server stand-ins: a small HTTP server on 127.0.0.1, on a free port, that
 * keeps the address and the form fields of each request it receives.
 */
package org.syvitia.zerg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FormServer {
	private final HttpServer mServer;
	/** The path and query of each request, in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** The form fields of each request, in the same order. */
	public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());

	protected FormServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The status of each answer. */
	protected volatile int mStatus = 200;

	/** Answers one form with the body of the reply. */
	protected abstract String answer(Map<String, String> form);

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		forms.add(form);
		byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(mStatus, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
