package com.mivetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the MiveTro ad server, for the tests and the example: com.sun.net.httpserver on
 * 127.0.0.1 at a free port. A POST is one JSON object whose top key names the call; every one is kept
 * in order for the caller to read. getInitialization answers initReply; getInterstitial and getVideo
 * answer adReply, or an ad made from the placeholder files in stubs/files; any other key is an event,
 * answered with an empty object. While status isn't 200, every POST is refused with it. A GET serves
 * stubs/files/NAME at /files/NAME.
 */
public class AdServer {
	
	private final HttpServer server;
	private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
	public volatile int status = 200;
	public volatile JSONObject initReply;
	public volatile JSONObject adReply;
	
	public AdServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		initReply = new JSONObject().put("closeButtonURL", url() + "files/close.png");
	}
	
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
	
	public void stop() {
		server.stop(0);
	}
	
	/** The bodies of the POSTs with this top key, in the order they came. */
	public List<JSONObject> requests(String name) {
		List<JSONObject> bodies = new ArrayList<>();
		for (JSONObject request : requests) {
			if (request.has(name)) bodies.add(request.optJSONObject(name));
		}
		return bodies;
	}
	
	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] body = new byte[0];
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
				if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
				else code = 404;
			} else {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				code = status;
				requests.add(request);
				String name = request.keys().next();
				JSONObject reply = name.equals("getInitialization") ? initReply
						: name.equals("getInterstitial") ? ad("ad.png")
						: name.equals("getVideo") ? ad("ad.mp4") : new JSONObject();
				if (code == 200) body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 400;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
	
	private JSONObject ad(String file) throws Exception {
		if (adReply != null) return adReply;
		return new JSONObject().put("fileId", file).put("fileURL", url() + "files/" + file).put("clickURL", url() + "click");
	}
}
