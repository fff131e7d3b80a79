/*
 * Stand-in for the SDK's ad server (an ad service, which is not rebuilt here).
 * A small HTTP server on the JDK's com.sun.net.httpserver that answers the
 * actions of the SDK's protocol from what it is sent: balances per app_id and
 * userID, an offer wall page, tasks for its offers, a package file to
 * download, one reward per task, and confirmation of the orders it issued.
 * Start: java stubs/AdServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer {

	/** The offers of the wall page: id, name, package, reward, seconds in front, delay seconds. */
	public static final String[][] OFFERS = {
			{ "1", "Offer One", "com.example.offer.one", "100", "30", "2" },
			{ "2", "Offer Two", "com.example.offer.two", "60", "30", "2" } };

	private final Map<String, Float> balances = new HashMap<>();
	/** task id -> app_id, userID, offer index */
	private final Map<String, String[]> tasks = new HashMap<>();
	private final Map<String, Boolean> credited = new HashMap<>();
	private final Map<String, Boolean> orders = new HashMap<>();
	private int nextId = 1;

	public static HttpServer start(int port) throws IOException {
		AdServer ads = new AdServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/", ads::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("ad server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** URL-safe Base64 of the text, as the SDK's SystemUtils.encode. */
	public static String encode(String text) {
		return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The k=v& text of an info parameter. */
	public static Map<String, String> decodeInfo(String info) {
		Map<String, String> params = new HashMap<>();
		String text = new String(Base64.getUrlDecoder().decode(info), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/android/".length());
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = query != null && query.startsWith("info=")
				? decodeInfo(query.substring(5)) : new HashMap<>();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body;
		String type = "text/xml; charset=utf-8";
		synchronized (this) {
			switch (action) {
			case "AdsOffers":
				body = wallPage(host, p).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
				break;
			case "RequestTask":
				body = requestTask(host, p).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
				break;
			case "Download":
				body = packageFile(p.get("package"));
				type = "application/vnd.android.package-archive";
				break;
			default:
				String reply = answer(action, p);
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String action, Map<String, String> p) {
		String appId = p.get("app_id");
		if (appId == null || appId.isEmpty()) {
			return failed("app_id missing");
		}
		String account = appId + "/" + p.get("userID");
		float balance = balances.getOrDefault(account, 0f);
		switch (action) {
		case "Connect":
			return "<Response><Success>true</Success></Response>";
		case "GetAmount":
			return amount(balance);
		case "AddAmount":
		case "SpendAmount":
			float amount;
			try {
				amount = Float.parseFloat(p.get("amount"));
			} catch (RuntimeException e) {
				return failed("amount missing");
			}
			if (amount < 0) {
				return failed("negative amount");
			}
			if (action.equals("SpendAmount")) {
				if (amount > balance) {
					return failed("余额不足");
				}
				amount = -amount;
			}
			balances.put(account, balance + amount);
			return amount(balance + amount);
		case "Feedback":
			return feedback(appId, p.get("task_id"));
		case "Receive":
			return orders.remove(p.get("order_id")) != null
					? "<Response><Success>true</Success></Response>" : failed("unknown order");
		default:
			return null;
		}
	}

	private String wallPage(String host, Map<String, String> p) {
		StringBuilder page = new StringBuilder("<html><body><h3>Offers</h3>\n");
		for (String[] offer : OFFERS) {
			String info = encode("app_id=" + p.get("app_id") + "&userID=" + p.get("userID") + "&offer=" + offer[0] + "&");
			page.append("<p><a href=\"").append(host).append("android/RequestTask?info=").append(info)
					.append("\">").append(offer[1]).append(" +").append(offer[3]).append("</a></p>\n");
		}
		return page.append("<p><a href=\"dtn:return\">Return</a></p></body></html>\n").toString();
	}

	/** The task of an offer, encoded; an empty reply for an unknown offer. */
	private String requestTask(String host, Map<String, String> p) {
		for (int i = 0; i < OFFERS.length; i++) {
			String[] offer = OFFERS[i];
			if (offer[0].equals(p.get("offer"))) {
				String id = "T" + nextId++;
				tasks.put(id, new String[] { p.get("app_id"), p.get("userID"), String.valueOf(i) });
				return encode("<Task><Id>" + id + "</Id><Name>" + offer[1] + "</Name><PackageName>" + offer[2]
						+ "</PackageName><Content>Install and try " + offer[1] + "</Content><DownloadUrl>" + host
						+ "android/Download?info=" + encode("package=" + offer[2] + "&") + "</DownloadUrl>"
						+ "<Message></Message><Duration>" + offer[4] + "</Duration><DelaySeconds>" + offer[5]
						+ "</DelaySeconds><Reportable>true</Reportable><ServerTime>" + System.currentTimeMillis()
						+ "</ServerTime></Task>");
			}
		}
		return "";
	}

	/** A small zip standing for the package of an offer. */
	private static byte[] packageFile(String packageName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + packageName + "\"/>").getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** Credits a task's reward once to the account that took it. */
	private String feedback(String appId, String taskId) {
		String[] task = tasks.get(taskId);
		if (task == null) {
			return failed("[REMOVE]unknown task");
		}
		if (credited.containsKey(taskId)) {
			return failed("[REMOVE]task already rewarded");
		}
		credited.put(taskId, true);
		String[] offer = OFFERS[Integer.parseInt(task[2])];
		String account = task[0] + "/" + task[1];
		float reward = Float.parseFloat(offer[3]);
		float total = balances.getOrDefault(account, 0f) + reward;
		balances.put(account, total);
		String orderId = "O" + nextId++;
		orders.put(orderId, true);
		return "<Response><Success>true</Success><CurrencyName>金币</CurrencyName><ReceiveAmount>" + reward
				+ "</ReceiveAmount><TotalAmount>" + total + "</TotalAmount><ServerOrderID>" + orderId
				+ "</ServerOrderID><AppID>" + appId + "</AppID><AppName>" + offer[1] + "</AppName></Response>";
	}

	private static String amount(float balance) {
		return "<Response><Success>true</Success><Amount>" + balance
				+ "</Amount><CurrencyName>金币</CurrencyName></Response>";
	}

	private static String failed(String message) {
		return "<Response><Success>false</Success><ErrorMsg>" + message + "</ErrorMsg></Response>";
	}
}
