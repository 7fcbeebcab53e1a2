/*
 * Stand-in for Google's sign-in and calendar servers, for runs and tests on this machine only.
 * POST /accounts/ClientLogin answers Auth=<token> for any account (a plain stand-in).
 * POST /calendar/feeds/default/private/full with "Authorization: GoogleLogin auth=<token>" stores
 * the Atom entry, prints it and answers 201 with the entry and an <id>; without the token, 401.
 * Run: java stubs/GoogleStandIn.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GoogleStandIn {
	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String GD = "http://schemas.google.com/g/2005";
	private static final String token = UUID.randomUUID().toString();
	public static final List<Element> entries = new CopyOnWriteArrayList<Element>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/accounts/ClientLogin", ex -> answer(ex, 200, "text/plain", "Auth=" + token + "\n"));
		server.createContext("/calendar/feeds/default/private/full", GoogleStandIn::post);
		server.start();
		return server;
	}

	/** title, content, start time, reminder method and minutes of an entry */
	public static String[] fields(Element entry) {
		return new String[] { read(entry, ATOM, "title", null), read(entry, ATOM, "content", null),
				read(entry, GD, "when", "startTime"), read(entry, GD, "reminder", "method"), read(entry, GD, "reminder", "minutes") };
	}

	private static String read(Element entry, String ns, String name, String attr) {
		Node n = entry.getElementsByTagNameNS(ns, name).item(0);
		return n == null ? null : attr == null ? n.getTextContent() : ((Element)n).getAttribute(attr);
	}

	private static void post(HttpExchange ex) throws IOException {
		if (!("GoogleLogin auth=" + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			answer(ex, 401, "text/plain", "Token invalid\n");
			return;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element entry = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element id = entry.getOwnerDocument().createElementNS(ATOM, "id");
			id.setTextContent("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + "/" + UUID.randomUUID());
			entry.insertBefore(id, entry.getFirstChild());
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(entry), new StreamResult(xml));
			entries.add(entry);
			System.out.println("Event: " + String.join(" | ", fields(entry)));
			answer(ex, 201, "application/atom+xml", xml.toString());
		} catch (Exception e) {
			answer(ex, 400, "text/plain", e + "\n");
		}
	}

	private static void answer(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
