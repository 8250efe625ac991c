// Stand-in for the app's content server, which can't be had: a small file server on this machine
// that serves a folder (the catalogue's version in `ver`, the catalogue `data.json` and the
// photos). Not part of the app; tests and the start run start it in-process. Alone:
//   java stubs/server/contentserver/ContentServer.java [port] [folder]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
	/** The port that the app's url_ver, url_json and the shipped photo links name. */
	public static final int PORT = 8765;
	public static final File FILES = new File("stubs/server/files");

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = args.length > 1 ? new File(args[1]) : FILES;
		start(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
	}
}
