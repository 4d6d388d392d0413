// Stand-in for the maker's update server: a small HTTP server on this machine's
// loopback that answers the app's version check (.../check_version.php) with {"version": N}, N
// read at each request from a file of the device folder (latest_version). The start and the
// tests make the JVM use it as its HTTP proxy, so the app's URL stays as written.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	public static HttpServer start(final File latestVersion) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/staging/whatsapp_profile/check_version.php", exchange -> {
			int version = Integer.parseInt(new String(Files.readAllBytes(latestVersion.toPath()), "UTF-8").trim());
			byte[] body = ("{\"version\": " + version + "}").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}
}
