/*
 * A plain stand-in for the ad network's servers (gateway, ad lists, reports, images).
 * It is not the ad service: it answers each path with the file of that path under its data
 * folder (404 when absent), putting its own base address where a text file holds {base},
 * and records every request body it receives so reports can be read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class AdServerStub {
	private final File dataDir;
	private final int port;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private boolean echo;

	public AdServerStub(File dataDir, int port) {
		this.dataDir = dataDir;
		this.port = port;
	}

	public void start() throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** One entry per request received: "PATH BODY". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body;
			try (InputStream in = ex.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String line = path + " " + body;
			requests.add(line);
			if (echo) System.out.println(line);
			File f = new File(dataDir, path.replaceFirst("^/+", ""));
			if (path.contains("..") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] data = Files.readAllBytes(f.toPath());
			String name = f.getName();
			if (name.endsWith(".json") || name.endsWith(".txt") || name.endsWith(".html") || !name.contains(".")) {
				data = new String(data, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		AdServerStub stub = new AdServerStub(new File(args.length > 0 ? args[0] : "stubs/data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		stub.echo = true;
		stub.start();
		System.out.println("Ad server stand-in at " + stub.base());
	}
}
