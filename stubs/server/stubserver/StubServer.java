/*
 * Stand-in for the app's JSON web service: the server at the string resource webServer that
 * client/RequestAPIImpl posts every command to (property and branch searches, property details,
 * place-name autocomplete and reverse lookup, enquiries, phone-call audits) and from which the app
 * downloads its pictures. That service is not available here, so this one computes each answer
 * from the request and the places, branches and properties in stub-data.json (on the class path).
 * Answers are ASCII JSON whose field names are those of the app's domain.response classes.
 *
 * Tests: StubServer.start(8090) ... stop(). By itself: java -cp <classes>:stubs/server:<gson.jar>
 * stubserver.StubServer [port].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class StubServer {

	private static final int SALE = -1;
	private static final double EARTH_RADIUS_MILES = 3958.8;
	/** GetPlaceName answers nothing for coordinates farther than this from every place. */
	private static final double PLACE_NAME_RANGE_MILES = 20;
	private static final String[] TYPE_NAMES = { "property", "house", "flat", "bungalow", "commercial property", "property" };

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

	/** Accepted SaveEnquiry bodies (the inner "saveEnquiry" object), oldest first. */
	public final List<JsonObject> enquiries = new CopyOnWriteArrayList<JsonObject>();
	/** Accepted SaveBranchEnquiry bodies (the inner "saveBranchEnquiry" object). */
	public final List<JsonObject> branchEnquiries = new CopyOnWriteArrayList<JsonObject>();
	/** AuditPhoneActivity bodies (the inner "auditPhoneActivity" object). */
	public final List<JsonObject> phoneCalls = new CopyOnWriteArrayList<JsonObject>();

	private final int port;
	private final String base;
	private final Data data;
	private final HttpServer server;

	static class Place { String Name; double Latitude, Longitude; }

	static class Office { int BranchId, BranchType; String BrandName, BranchName, Address, Phone; double Latitude, Longitude; }

	static class Prop {
		int ID, InstructionType, PropertyTypeID, Price, Bedrooms, Bathrooms, Receptions, Photos, BranchId;
		String Address, Created, Epc, Description;
		double Latitude, Longitude;
		boolean SoldSubjectToContract;
	}

	static class Data { List<Place> Places; List<Office> Branches; List<Prop> Properties; }

	/**
	 * Starts a server on localhost:port, or returns the one this class already runs there. A server
	 * left on the port by another copy of this class (another Robolectric sandbox) is stopped first.
	 */
	public static synchronized StubServer start(int port) throws IOException {
		StubServer running = RUNNING.get(port);
		Object current = System.getProperties().get("stubserver." + port);
		if (running != null && running.server == current) {
			return running;
		}
		if (current instanceof HttpServer) {
			((HttpServer) current).stop(0);
		}
		StubServer s = new StubServer(port);
		RUNNING.put(port, s);
		System.getProperties().put("stubserver." + port, s.server);
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Stub server listening on " + s.base);
	}

	private StubServer(int port) throws IOException {
		this.port = port;
		base = "http://localhost:" + port + "/";
		data = GSON.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("/stub-data.json"),
				StandardCharsets.UTF_8), Data.class);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		synchronized (StubServer.class) {
			server.stop(0);
			RUNNING.remove(port);
			System.getProperties().remove("stubserver." + port, server);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] path = ex.getRequestURI().getPath().substring(1).split("/");
			if ("POST".equals(ex.getRequestMethod())) {
				// The client sends its JSON in UTF-8.
				JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
				JsonElement answer = answer(path[0], body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
				send(ex, 200, "application/json", answer == null ? new byte[0] : ascii(GSON.toJson(answer)).getBytes(StandardCharsets.US_ASCII));
			} else if (path.length == 3 && path[0].equals("photo") && prop(num(path[1])) != null
					&& num(path[2]) >= 1 && num(path[2]) <= prop(num(path[1])).Photos) {
				send(ex, 200, "application/octet-stream", png(160, 120, num(path[1]) * 7 + num(path[2])));
			} else if (path.length == 2 && path[0].equals("logo") && office(num(path[1])) != null) {
				send(ex, 200, "application/octet-stream", png(64, 64, office(num(path[1])).BrandName.hashCode()));
			} else if (path.length == 2 && path[0].equals("epc") && prop(num(path[1])) != null && prop(num(path[1])).Epc != null) {
				Prop p = prop(num(path[1]));
				send(ex, 200, "text/html", ("<html><body><h1>Energy Performance Certificate</h1><p>" + p.Address
						+ "</p><p>Energy efficiency rating: " + p.Epc + "</p></body></html>").getBytes(StandardCharsets.US_ASCII));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ascii(e.toString()).getBytes(StandardCharsets.US_ASCII));
		}
	}

	private JsonElement answer(String endpoint, JsonObject body) {
		JsonObject a = new JsonObject();
		switch (endpoint) {
		case "GetPropertyListings":
			a.add("GetPropertyListingsResult", propertyListings(body.getAsJsonObject("getPropertyListings")));
			return a;
		case "GetPropertyDetail":
			a.add("GetPropertyDetailResult", detail(body.getAsJsonObject("propertyDetailRequestDTO")));
			return a;
		case "GetPropertyDetailForSite":
			a.add("GetPropertyDetailForSiteResult", detail(body.getAsJsonObject("propertyDetailRequestDTO")));
			return a;
		case "GetBranchListings":
			a.add("GetBranchListingsResult", branchListings(body.getAsJsonObject("getBranchListings")));
			return a;
		case "AutoCompleteLookUp":
			a.add("AutoCompleteLookUpResult", autoComplete(body.getAsJsonObject("autoCompleteLookUp")));
			return a;
		case "GetPlaceName":
			Place nearest = nearest(dbl(body, "Latitude"), dbl(body, "Longitude"));
			if (nearest == null) {
				return null;
			}
			a.addProperty("GetPlaceNameResult", nearest.Name);
			return a;
		case "SaveEnquiry":
			JsonObject enquiry = body.getAsJsonObject("saveEnquiry");
			a.addProperty("SaveEnquiryResult", accept(enquiry, prop(num(enquiry, "PropertyInstructionId")) != null, enquiries));
			return a;
		case "SaveBranchEnquiry":
			JsonObject branchEnquiry = body.getAsJsonObject("saveBranchEnquiry");
			a.addProperty("SaveBranchEnquiryResult", accept(branchEnquiry, office(num(branchEnquiry, "BranchId")) != null, branchEnquiries));
			return a;
		case "AuditPhoneActivity":
			phoneCalls.add(body.getAsJsonObject("auditPhoneActivity"));
			return a;
		default:
			throw new IllegalArgumentException("Unknown endpoint " + endpoint);
		}
	}

	private JsonObject propertyListings(JsonObject q) {
		List<String> alternates = new ArrayList<String>();
		final Place place = place(str(q, "SearchString"), alternates);
		List<Prop> found = new ArrayList<Prop>();
		for (Prop p : data.Properties) {
			if (place != null && p.InstructionType == num(q, "PropertyInstructionType")
					&& distance(place.Latitude, place.Longitude, p.Latitude, p.Longitude) <= dbl(q, "Radius")
					&& within(p.Price, q, "AskingPrice") && within(p.Bedrooms, q, "Bedrooms")
					&& within(p.Bathrooms, q, "Bathrooms") && within(p.Receptions, q, "Receptions")
					&& (num(q, "PropertyTypeID") == -1 || num(q, "PropertyTypeID") == p.PropertyTypeID)) {
				found.add(p);
			}
		}
		Comparator<Prop> order;
		String orderBy = str(q, "OrderBy");
		if ("PriceAscending".equals(orderBy)) {
			order = Comparator.comparingInt((Prop p) -> p.Price);
		} else if ("CreatedDateDescending".equals(orderBy)) {
			order = Comparator.comparing((Prop p) -> p.Created).reversed();
		} else if ("CreatedDateAscending".equals(orderBy)) {
			order = Comparator.comparing((Prop p) -> p.Created);
		} else if ("DistanceAscending".equals(orderBy)) {
			order = Comparator.comparingDouble((Prop p) -> distance(place.Latitude, place.Longitude, p.Latitude, p.Longitude));
		} else {
			order = Comparator.comparingInt((Prop p) -> p.Price).reversed();
		}
		found.sort(order.thenComparingInt(p -> p.ID));

		JsonArray listings = new JsonArray();
		for (Prop p : page(found, q)) {
			listings.add(listing(p, str(q, "PaymentDuration")));
		}
		int type = num(q, "PropertyTypeID");
		JsonObject r = new JsonObject();
		r.addProperty("TotalRecordsAvailable", found.size());
		r.add("PropertyListings", listings);
		r.add("AlternatePlaces", GSON.toJsonTree(alternates));
		r.addProperty("ErrorMessage", place == null ? "Place not recognised: " + str(q, "SearchString") : null);
		r.addProperty("SearchPropertyTypeText", type >= 1 && type <= 5 ? capital(TYPE_NAMES[type]) : "Any property type");
		return r;
	}

	private JsonObject branchListings(JsonObject q) {
		List<String> alternates = new ArrayList<String>();
		Place place = place(str(q, "SearchString"), alternates);
		final Map<Office, Double> found = new HashMap<Office, Double>();
		for (Office o : data.Branches) {
			double d = place == null ? 0 : distance(place.Latitude, place.Longitude, o.Latitude, o.Longitude);
			if (place != null && o.BranchType == num(q, "BranchType") && d <= num(q, "Radius")) {
				found.put(o, d);
			}
		}
		List<Office> sorted = new ArrayList<Office>(found.keySet());
		sorted.sort(Comparator.comparingDouble((Office o) -> found.get(o)).thenComparingInt(o -> o.BranchId));
		JsonArray listings = new JsonArray();
		for (Office o : page(sorted, q)) {
			listings.add(branch(o, found.get(o)));
		}
		JsonObject r = new JsonObject();
		r.addProperty("TotalRecordsAvailable", found.size());
		r.add("BranchListings", listings);
		r.add("AlternatePlaces", GSON.toJsonTree(alternates));
		r.addProperty("ErrorMessage", place == null ? "Place not recognised: " + str(q, "SearchString") : null);
		return r;
	}

	private JsonObject detail(JsonObject q) {
		Prop p = prop(num(q, "PropertyInstructionID"));
		if (p == null) {
			return null;
		}
		JsonObject d = listing(p, null);
		d.addProperty("Description", p.Description);
		JsonArray photos = new JsonArray();
		for (int i = 1; i <= p.Photos; i++) {
			photos.add(photo(p, i));
		}
		d.add("Photos", photos);
		Office o = office(p.BranchId);
		d.add("Branch", branch(o, distance(p.Latitude, p.Longitude, o.Latitude, o.Longitude)));
		d.addProperty("Latitude", p.Latitude);
		d.addProperty("Longitude", p.Longitude);
		JsonObject media = new JsonObject();
		media.addProperty("URL", p.Epc == null ? "" : base + "epc/" + p.ID);
		d.add("LinkedRichMediaItem", media);
		return d;
	}

	private JsonArray autoComplete(JsonObject q) {
		String term = str(q, "SearchTerm") == null ? "" : str(q, "SearchTerm").trim().toLowerCase(Locale.UK);
		List<String> names = new ArrayList<String>();
		for (Place p : data.Places) {
			if (term.length() > 0 && p.Name.toLowerCase(Locale.UK).startsWith(term)) {
				names.add(p.Name);
			}
		}
		names.sort(null);
		return GSON.toJsonTree(names.subList(0, Math.max(0, Math.min(names.size(), num(q, "MaxResults"))))).getAsJsonArray();
	}

	/** A known property or branch, a name and an e-mail address; accepted enquiries are kept. */
	private boolean accept(JsonObject enquiry, boolean knownTarget, List<JsonObject> kept) {
		String name = str(enquiry, "Name");
		String email = str(enquiry, "Email");
		boolean ok = knownTarget && name != null && name.trim().length() > 0
				&& email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		if (ok) {
			kept.add(enquiry);
		}
		return ok;
	}

	private JsonObject listing(Prop p, String paymentDuration) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", p.ID);
		o.addProperty("Address", p.Address);
		o.addProperty("Price", price(p, paymentDuration));
		o.addProperty("Summary", capital((p.Bedrooms > 0 ? p.Bedrooms + " bedroom " : "") + TYPE_NAMES[p.PropertyTypeID]
				+ (p.InstructionType == SALE ? " for sale" : " to let")));
		o.addProperty("MainPhotoURL", photo(p, 1));
		o.addProperty("NumPhotos", p.Photos);
		o.addProperty("NumBedrooms", p.Bedrooms);
		o.addProperty("NumBathrooms", p.Bathrooms);
		o.addProperty("EPCUrl", p.Epc == null ? null : base + "epc/" + p.ID);
		o.addProperty("IsSoldSubjectToContract", p.SoldSubjectToContract);
		return o;
	}

	private JsonObject branch(Office o, double distance) {
		JsonObject b = GSON.toJsonTree(o).getAsJsonObject();
		b.addProperty("BrandLogoUrl", base + "logo/" + o.BranchId);
		b.addProperty("Distance", Math.round(distance * 100) / 100.0);
		return b;
	}

	/** Sale prices as they are; lets are held as monthly rents and shown PCM or Weekly. */
	private static String price(Prop p, String paymentDuration) {
		if (p.InstructionType == SALE) {
			return money(p.Price);
		}
		return "Weekly".equals(paymentDuration) ? money(Math.round(p.Price * 12 / 52f)) + " pw" : money(p.Price) + " pcm";
	}

	private static String money(int amount) {
		return "&pound;" + String.format(Locale.UK, "%,d", amount);
	}

	private String photo(Prop p, int n) {
		return base + "photo/" + p.ID + "/" + n;
	}

	/**
	 * The place the text names exactly (ignoring case), or null with alternates filled by the
	 * places it could mean: names starting with it, towns it starts with, or towns within two
	 * typing slips of it.
	 */
	private Place place(String text, List<String> alternates) {
		String t = text == null ? "" : text.trim().toLowerCase(Locale.UK);
		for (Place p : data.Places) {
			if (p.Name.toLowerCase(Locale.UK).equals(t)) {
				return p;
			}
		}
		for (Place p : data.Places) {
			String name = p.Name.toLowerCase(Locale.UK);
			String town = name.split(",")[0];
			if (t.length() > 0 && (name.startsWith(t) || t.startsWith(town) || editDistance(t, town) <= 2)) {
				alternates.add(p.Name);
			}
		}
		return null;
	}

	private Place nearest(double lat, double lon) {
		Place best = null;
		double bestDistance = PLACE_NAME_RANGE_MILES;
		for (Place p : data.Places) {
			double d = distance(lat, lon, p.Latitude, p.Longitude);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	private Prop prop(int id) {
		for (Prop p : data.Properties) {
			if (p.ID == id) {
				return p;
			}
		}
		return null;
	}

	private Office office(int id) {
		for (Office o : data.Branches) {
			if (o.BranchId == id) {
				return o;
			}
		}
		return null;
	}

	private static boolean within(int value, JsonObject q, String field) {
		return value >= num(q, field + "Min") && value <= num(q, field + "Max");
	}

	/** The requested page (CurrentPage from 1, ResultsPageSize per page). */
	private static <T> List<T> page(List<T> all, JsonObject q) {
		int size = Math.max(0, num(q, "ResultsPageSize"));
		int from = Math.min(all.size(), Math.max(0, (num(q, "CurrentPage") - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** Great-circle distance in miles. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h));
	}

	private static int editDistance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}

	/** A plain PNG in one colour picked from the seed. */
	private static byte[] png(int width, int height, int seed) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(Math.floorMod(seed * 37, 360) / 360f, 0.4f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Escapes every non-ASCII character of a JSON text as a \\uXXXX sequence. */
	private static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static String capital(String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	private static int num(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	private static int num(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static double dbl(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsDouble() : 0;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
