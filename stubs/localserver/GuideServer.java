// Stand-in for the guide's web services: a local HTTP server on localhost:8765 serving stubs/server-data/.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Each endpoint is one handler registered in {@link #start()} under its path prefix. The data
 * folder is resolved against the working directory, the project root where Maven runs tests.
 */
public class GuideServer {

	public static final int PORT = 8765;
	public static final File DATA_DIR = new File("stubs/server-data");

	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		sServer.createContext("/images/", GuideServer::image);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("GuideServer on http://localhost:" + PORT + "/ serving " + DATA_DIR.getAbsolutePath());
	}

	/** GET /images/<partner>/<did>?filename=<name>: the file images/<name>, else 404. */
	static void image(HttpExchange pExchange) throws IOException {
		String aName = query(pExchange, "filename");
		File aFile = aName == null ? null : new File(new File(DATA_DIR, "images"), new File(aName).getName());
		if (aFile == null || !aFile.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(pExchange, 200, "image/jpeg", Files.readAllBytes(aFile.toPath()));
	}

	/** The decoded value of a query parameter, or null. */
	static String query(HttpExchange pExchange, String pKey) {
		String aQuery = pExchange.getRequestURI().getQuery();
		if (aQuery == null) {
			return null;
		}
		for (String aPair : aQuery.split("&")) {
			int aEq = aPair.indexOf('=');
			if (aEq > 0 && aPair.substring(0, aEq).equals(pKey)) {
				return aPair.substring(aEq + 1);
			}
		}
		return null;
	}

	static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pType);
		pExchange.sendResponseHeaders(pStatus, pBody.length);
		OutputStream aOut = pExchange.getResponseBody();
		aOut.write(pBody);
		aOut.close();
	}
}
