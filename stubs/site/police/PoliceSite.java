// Stand-in for the traffic police site that PenalPointsResultActivity asks for penalty points
// (the "mia" lookup), which cannot be reached from here. It listens on 127.0.0.1 at the given port
// and serves, below its base address:
//   GET  <base>                  a plain start page;
//   GET  <base>/encrypt.jsp?...  one line: an address below <base> that encodes the license fields;
//   POST <base>/<that address>   the penalty points of the license whose number and dates match a
//                                record of the data file, or a page that says none was found.
// Start it from the project folder: java stubs/site/police/PoliceSite.java 8080
package police;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoliceSite {
	public static final String BASE = "/nex";
	static final String[] FIELDS = { "sno", "ubday", "ubmonth", "ubyear", "uvday", "uvmonth", "uvyear" };

	final HttpServer server;
	/** Lines of the data file: license number;birthday;expiry;penalty points, dates dd.mm.yyyy. */
	final List<String> records;
	/** The encoded addresses handed out so far; only these take the form. */
	final Set<String> issued = ConcurrentHashMap.newKeySet();
	/** The fields of every encrypt.jsp request, in the order they came. */
	public final List<Map<String, String>> asked = new CopyOnWriteArrayList<>();

	public PoliceSite(int port, Path data) throws IOException {
		records = Files.readAllLines(data, StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(BASE.length()).replaceFirst("^/", "");
		if (path.isEmpty()) {
			send(exchange, 200, "<html><body><h1>Traffic police</h1></body></html>");
		} else if (path.equals("encrypt.jsp")) {
			Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
			asked.add(fields);
			StringBuilder plain = new StringBuilder();
			for (String field : FIELDS) plain.append(fields.getOrDefault(field, "")).append(';');
			String address = "result/" + Base64.getUrlEncoder().withoutPadding().encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8));
			issued.add(address);
			send(exchange, 200, address + "\n");
		} else if (exchange.getRequestMethod().equals("POST") && issued.contains(path)) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(exchange, 200, "<html><body>" + lookup(form) + "</body></html>");
		} else {
			send(exchange, 404, "<html><body>Not found</body></html>");
		}
	}

	String lookup(Map<String, String> form) {
		String birthday = form.get("ubday") + "." + form.get("ubmonth") + "." + form.get("ubyear");
		String expiry = form.get("uvday") + "." + form.get("uvmonth") + "." + form.get("uvyear");
		for (String record : records) {
			String[] cell = record.split(";");
			if (cell.length == 4 && cell[0].equals(form.get("sno")) && cell[1].equals(birthday) && cell[2].equals(expiry)) {
				return "<p>License " + cell[0] + "</p><p>Penalty points: " + cell[3] + "</p>";
			}
		}
		return "<p>No such license was found</p>";
	}

	static Map<String, String> parse(String query) {
		Map<String, String> fields = new HashMap<>();
		if (query == null) return fields;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/site/police/licenses.txt");
		PoliceSite site = new PoliceSite(port, data);
		System.out.println("Police site stand-in at http://127.0.0.1:" + site.port() + BASE);
	}
}
