/*
 * Stand-in for the ALM server: a small in-memory ALM REST server, JDK only, for the tests and the
 * README's example. Start: java stubs/alm/AlmStub.java <settings file> [seed file]
 */
package alm;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlmStub {

	private static final Pattern ENTITY_PATH = Pattern
			.compile("/rest/domains/([^/]+)/projects/([^/]+)/([\\w-]+)(?:/(\\w+)(/attachments)?)?");
	private static final Pattern FILTER = Pattern.compile("([\\w-]+)\\[([^\\]]*)\\]");

	/** Collection (entity type + "s") to id to fields, in the order they were stored. */
	public final Map<String, Map<String, Map<String, String>>> collections = new HashMap<>();
	/** "runs/7" to the fields (name, file-size) of each attachment of that entity. */
	public final Map<String, List<Map<String, String>>> attachments = new HashMap<>();
	/** The LWSSO_COOKIE_KEY of each live session. */
	public final Set<String> sessions = new HashSet<>();
	public int requests;

	private final Properties settings = new Properties();
	private final HttpServer server;
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		AlmStub stub = new AlmStub(Paths.get(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("ALM stub listening at " + stub.settings.getProperty("url"));
	}

	public AlmStub(Path settingsFile, Path seed) throws Exception {
		try (Reader reader = Files.newBufferedReader(settingsFile)) {
			settings.load(reader);
		}
		if (seed != null) {
			NodeList list = parse(Files.readAllBytes(seed)).getElementsByTagName("Entity");
			for (int i = 0; i < list.getLength(); i++) {
				Element entity = (Element) list.item(i);
				store(entity.getAttribute("Type") + "s", fields(entity));
			}
		}
		URI url = URI.create(settings.getProperty("url"));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		requests++;
		String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		String method = exchange.getRequestMethod();
		String token = cookie(exchange, "LWSSO_COOKIE_KEY");
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.equals("/authentication-point/alm-authenticate")) {
				Element auth = parse(body);
				if (!text(auth, "user").equals(settings.getProperty("username"))
						|| !text(auth, "password").equals(settings.getProperty("password"))) {
					answer(exchange, 401, "");
					return;
				}
				token = UUID.randomUUID().toString();
				sessions.add(token);
				exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + token + "; Path=/");
				answer(exchange, 200, "");
			} else if (!sessions.contains(token)) {
				answer(exchange, 401, "");
			} else if (path.equals("/authentication-point/logout")) {
				sessions.remove(token);
				answer(exchange, 200, "");
			} else if (path.equals("/rest/site-session")) {
				exchange.getResponseHeaders().add("Set-Cookie", "QCSession=" + UUID.randomUUID() + "; Path=/");
				answer(exchange, 201, "");
			} else {
				entities(exchange, method, path, body);
			}
		} catch (Exception e) {
			answer(exchange, 400, String.valueOf(e));
		}
	}

	private void entities(HttpExchange exchange, String method, String path, byte[] body) throws Exception {
		Matcher matcher = ENTITY_PATH.matcher(path);
		if (!matcher.matches() || !matcher.group(1).equals(settings.getProperty("domain"))
				|| !matcher.group(2).equals(settings.getProperty("project"))) {
			answer(exchange, 404, "");
			return;
		}
		String collection = matcher.group(3);
		String type = collection.substring(0, collection.length() - 1);
		String id = matcher.group(4);
		Map<String, Map<String, String>> all = collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
		if (id != null && !all.containsKey(id)) {
			answer(exchange, 404, "");
		} else if (matcher.group(5) != null) {
			List<Map<String, String>> files = attachments.computeIfAbsent(collection + "/" + id,
					k -> new ArrayList<>());
			if (method.equals("POST")) {
				Map<String, String> file = new LinkedHashMap<>();
				// Only the Slug name and the body length are kept, never the content; ALM stores
				// the uploaded file itself.
				file.put("name", exchange.getRequestHeaders().getFirst("Slug"));
				file.put("file-size", String.valueOf(body.length));
				files.add(file);
				answer(exchange, 201, entity("attachment", file));
			} else {
				answer(exchange, 200, entities("attachment", files));
			}
		} else if (id == null && method.equals("POST")) {
			// Stores whatever fields the body holds, minus any id, with no check of required or
			// known fields, unlike ALM, which rejects an entity that lacks required fields.
			Map<String, String> fields = fields(parse(body));
			fields.remove("id");
			answer(exchange, 201, entity(type, store(collection, fields)));
		} else if (id == null) {
			Map<String, String> filter = filter(exchange.getRequestURI().getRawQuery());
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> fields : all.values()) {
				if (fields.entrySet().containsAll(filter.entrySet())) {
					found.add(fields);
				}
			}
			answer(exchange, 200, entities(type, found));
		} else {
			// Any method but PUT on an existing id just returns the entity, so a DELETE removes
			// nothing here, unlike ALM.
			if (method.equals("PUT")) {
				all.get(id).putAll(fields(parse(body)));
				all.get(id).put("id", id);
			}
			answer(exchange, 200, entity(type, all.get(id)));
		}
	}

	private Map<String, String> store(String collection, Map<String, String> fields) {
		fields.putIfAbsent("id", String.valueOf(nextId));
		nextId = Math.max(nextId, Integer.parseInt(fields.get("id")) + 1);
		collections.computeIfAbsent(collection, c -> new LinkedHashMap<>()).put(fields.get("id"), fields);
		return fields;
	}

	/** The conditions of query={field[value];...}, values unquoted. */
	private static Map<String, String> filter(String rawQuery) {
		Map<String, String> filter = new HashMap<>();
		for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			// Each field[value] condition is read as exact equality after one pair of quotes is
			// stripped; operators of ALM's query syntax such as comparisons, wildcards or OR are
			// taken here as literal text.
			if (parameter.startsWith("query=")) {
				Matcher matcher = FILTER.matcher(URLDecoder.decode(parameter.substring(6), UTF_8));
				while (matcher.find()) {
					filter.put(matcher.group(1), matcher.group(2).replaceAll("^['\"]|['\"]$", ""));
				}
			}
		}
		return filter;
	}

	private static String cookie(HttpExchange exchange, String name) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher matcher = Pattern.compile(name + "=([^;]+)").matcher(cookies == null ? "" : cookies);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static Element parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
				.getDocumentElement();
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static Map<String, String> fields(Element entity) {
		Map<String, String> fields = new LinkedHashMap<>();
		NodeList list = entity.getElementsByTagName("Field");
		for (int i = 0; i < list.getLength(); i++) {
			Element field = (Element) list.item(i);
			fields.put(field.getAttribute("Name"), field.getTextContent());
		}
		return fields;
	}

	private static String entity(String type, Map<String, String> fields) {
		StringBuilder xml = new StringBuilder("<Entity Type=\"" + type + "\"><Fields>");
		fields.forEach((name, value) -> xml.append("<Field Name=\"").append(name).append("\"><Value>")
				.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</Value></Field>"));
		return xml.append("</Fields></Entity>").toString();
	}

	private static String entities(String type, Collection<Map<String, String>> list) {
		StringBuilder xml = new StringBuilder("<Entities TotalResults=\"" + list.size() + "\">");
		list.forEach(fields -> xml.append(entity(type, fields)));
		return xml.append("</Entities>").toString();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
