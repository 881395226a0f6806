// Stand-in for the forum's share server, an outside server that can't be had here: a plain HTTP
// server on the port of mc_share_domain_url (http://localhost:18080/). It takes the app's POST
// share/shareLog.do, prints one line for each share it logs, keeps them for whoever started it and
// answers 200. Beside the app: java stubs/com/brasanix/share/server/ShareLogServer.java
package com.brasanix.share.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ShareLogServer {
	/** The port of mc_share_domain_url. */
	public static final int PORT = 18080;

	private final HttpServer server;
	private final BlockingQueue<String> shares = new LinkedBlockingQueue<String>();

	private ShareLogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/share/shareLog.do", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			String share = "forumKey=" + form.get("forumKey") + " platType=" + form.get("platType");
			System.out.println("share logged: " + share);
			shares.add(share);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	/** Starts the server on PORT. */
	public static ShareLogServer start() throws IOException {
		return new ShareLogServer();
	}

	public void stop() {
		server.stop(0);
	}

	/** The shares logged so far, oldest first, each as "forumKey=... platType=...". */
	public BlockingQueue<String> getShares() {
		return shares;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Share log server on http://localhost:" + PORT + "/");
	}
}
