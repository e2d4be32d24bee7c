/*
 * Replacement for the servers the app names, on this machine's port 80: the report server
 * (reports.example: send_error and send_stat, whose forms it records; send_error on port 443 too,
 * over TLS with the certificate the build makes for reports.example) and the codec servers
 * (codec.app.example and a fixed IP, reached through the http.proxyHost setting: /1/libffmpeg.so.N
 * serves the shared library the build compiles from stubs/empty.c). refuseHost makes one host
 * answer 503, as a server that is down.
 */
package superplayer.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static HttpServer server;
	private static HttpsServer secureServer;
	private static final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
	private static final List<String> codecHosts = new ArrayList<String>();
	private static volatile String refusedHost;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpHandler report = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
				form.put("path", exchange.getRequestURI().getPath());
				form.put("tls", String.valueOf(exchange instanceof HttpsExchange));
				synchronized (forms) {
					forms.add(form);
					forms.notifyAll();
				}
				respond(exchange, 200, "ok".getBytes("UTF-8"));
			}
		};
		server.createContext("/send_error", report);
		server.createContext("/send_stat", report);
		server.createContext("/1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				synchronized (codecHosts) {
					codecHosts.add(host);
				}
				File codec = new File(System.getProperty("stub.codec", "target/stubs/libffmpeg.so"));
				if (host != null && host.equals(refusedHost)) {
					respond(exchange, 503, new byte[0]);
				} else if (exchange.getRequestURI().getPath().matches("/1/libffmpeg\\.so\\.\\d+") && codec.isFile()) {
					respond(exchange, 200, Files.readAllBytes(codec.toPath()));
				} else {
					respond(exchange, 404, new byte[0]);
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (Exception e) {
			throw new IOException("the report server's certificate could not be read", e);
		}
		secureServer.createContext("/send_error", report);
		secureServer.setExecutor(Executors.newCachedThreadPool());
		secureServer.start();
	}

	public static void refuseHost(String host) {
		refusedHost = host;
	}

	/** The Host of each codec request so far. */
	public static List<String> getCodecHosts() {
		synchronized (codecHosts) {
			return new ArrayList<String>(codecHosts);
		}
	}

	/** Waits up to timeoutMs for a form posted to path. */
	public static Map<String, String> awaitForm(String path, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (forms) {
			while (true) {
				for (Map<String, String> form : forms) {
					if (path.equals(form.get("path"))) {
						return form;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				forms.wait(left);
			}
		}
	}

	public static void clear() {
		synchronized (forms) {
			forms.clear();
		}
		synchronized (codecHosts) {
			codecHosts.clear();
		}
		refusedHost = null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = in.read(buf)) > 0;) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(byte[] body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
