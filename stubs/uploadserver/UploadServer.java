// Stand-in for the recording SDK's video service, which is not rebuilt here: a small HTTP server
// on loopback. POST /videos makes a video and answers {"id"}; POST /videos/<id>/<name> keeps the
// body and answers {"id", "name", "bytes"} with the byte count it received.
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer implements HttpHandler {

	private final HttpServer server;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<String, Map<String, byte[]>> videos = new ConcurrentHashMap<String, Map<String, byte[]>>();

	public UploadServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/videos", this);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public byte[] received(String id, String name) {
		Map<String, byte[]> files = videos.get(id);
		return files == null ? null : files.get(name);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		byte[] body = read(exchange.getRequestBody());
		String answer;
		int code = 200;
		if (!"POST".equals(exchange.getRequestMethod())) {
			code = 405;
			answer = "{\"error\":\"POST only\"}";
		} else if (parts.length == 2) {
			String id = "video-" + ids.incrementAndGet();
			videos.put(id, new ConcurrentHashMap<String, byte[]>());
			answer = "{\"id\":\"" + id + "\"}";
		} else if (parts.length == 4 && videos.containsKey(parts[2])) {
			videos.get(parts[2]).put(parts[3], body);
			answer = "{\"id\":\"" + parts[2] + "\",\"name\":\"" + parts[3] + "\",\"bytes\":" + body.length + "}";
		} else {
			code = 404;
			answer = "{\"error\":\"no such video\"}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count = in.read(buffer); count > 0; count = in.read(buffer))
			out.write(buffer, 0, count);
		return out.toByteArray();
	}
}
