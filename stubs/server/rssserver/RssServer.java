// Stand-in for the app's own RSS server: it answers the app's login, getNS and getNSU packets from
// RSS 2.0 feed files in a data folder, and serves that folder's files (pages, pictures, CSS, APK).
package rssserver;

import MRSS.ReqGetNS;
import MRSS.ReqLogin;
import MRSS.ResGetNS;
import MRSS.ResGetNSU;
import MRSS.ResLogin;
import MRSS.RSS_Group;
import MRSS.RSS_Source;
import MRSS.RSS_Summary;
import MRSS.RSS_SummaryReqInfo;
import MRSS.RSS_SummaryUpdate;

import com.qq.jce.wup.TafUniPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data folder holds catalog.properties (the catalog "version", the "subscribed" source ids, and
 * optionally an update: "update.notice", "update.forced", "update.apk"), and groups/&lt;id&gt;-&lt;title&gt;/
 * folders of &lt;source id&gt;.xml feeds. A feed lists its items newest first; an item's id is the source
 * id times 100000 plus its place, oldest first, so ids are unique across sources.
 */
public class RssServer {
	private final File dataDir;
	private final HttpServer http;

	public RssServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		new RssServer(new File(args.length > 0 ? args[0] : "stubs/data"), 8080).start();
		System.out.println("RSS server stand-in on 127.0.0.1:8080");
	}

	public RssServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				byte[] body = answer(exchange.getRequestBody().readAllBytes(), "http://" + exchange.getRequestHeaders().getFirst("Host"));
				send(exchange, 200, body);
			} else {
				File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (file.isFile() && file.getPath().startsWith(dataDir.getCanonicalPath())) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A reply packet; a broken packet or an unknown function gets result code 1. */
	byte[] answer(byte[] request, String baseUrl) {
		TafUniPacket reply = new TafUniPacket();
		try {
			TafUniPacket packet = new TafUniPacket();
			packet.decode(request);
			reply.setServantName("mrsslogin");
			reply.setFuncName(packet.getFuncName());
			switch (packet.getFuncName()) {
			case "login":
				reply.put("res", login((ReqLogin) packet.get("req"), baseUrl));
				break;
			case "getNS":
				reply.put("res", summaries((ReqGetNS) packet.get("req")));
				break;
			case "getNSU":
				reply.put("res", updates((ReqGetNS) packet.get("req")));
				break;
			default:
				reply.setTafResultCode(1);
			}
		} catch (RuntimeException | IOException e) {
			reply = new TafUniPacket();
			reply.setTafResultCode(1);
		}
		return reply.encode();
	}

	private Properties catalog() throws IOException {
		Properties catalog = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir, "catalog.properties"))) {
			catalog.load(in);
		}
		return catalog;
	}

	ResLogin login(ReqLogin request, String baseUrl) throws IOException {
		Properties catalog = catalog();
		ResLogin res = new ResLogin();
		String guid = request.stUI == null ? "" : request.stUI.guid;
		res.guid = guid == null || guid.isEmpty() ? UUID.randomUUID().toString() : guid;
		res.clientUpdate = -1;
		if (catalog.getProperty("update.apk") != null) {
			res.clientUpdate = (byte) (Boolean.parseBoolean(catalog.getProperty("update.forced")) ? 1 : 0);
			res.clientUpdateNotice = catalog.getProperty("update.notice", "");
			res.clientUrlN = baseUrl + "/" + catalog.getProperty("update.apk");
		}
		int version = Integer.parseInt(catalog.getProperty("version", "1"));
		res.rssGroup = new ArrayList();
		if (request.iDefaultVersion < version) {
			res.defaultVersion = version;
			List<String> subscribed = Arrays.asList(catalog.getProperty("subscribed", "").split(","));
			for (RSS_Group group : groups()) {
				for (Object source : group.rssList) {
					((RSS_Source) source).isDefault = subscribed.contains(String.valueOf(((RSS_Source) source).id)) ? 1 : 0;
				}
				res.rssGroup.add(group);
			}
		}
		return res;
	}

	private static File[] sorted(File[] files) {
		Arrays.sort(files);
		return files;
	}

	private static int idOf(File file) {
		return Integer.parseInt(file.getName().replaceAll("[-.].*", ""));
	}

	List<RSS_Group> groups() throws IOException {
		List<RSS_Group> groups = new ArrayList<RSS_Group>();
		File[] folders = sorted(new File(dataDir, "groups").listFiles(File::isDirectory));
		for (int g = 0; g < folders.length; g++) {
			RSS_Group group = new RSS_Group();
			group.id = idOf(folders[g]);
			group.priority = folders.length - g;
			group.title = folders[g].getName().substring(folders[g].getName().indexOf('-') + 1);
			group.rssList = new ArrayList();
			File[] feeds = sorted(folders[g].listFiles((dir, name) -> name.endsWith(".xml")));
			for (int s = 0; s < feeds.length; s++) {
				Element channel = channel(feeds[s]);
				RSS_Source source = new RSS_Source();
				source.id = idOf(feeds[s]);
				source.priority = feeds.length - s;
				source.groupId = group.id;
				source.title = text(channel, "title");
				source.description = text(channel, "description");
				source.url = text(channel, "link");
				NodeList image = channel.getElementsByTagName("image");
				source.iconUrl = image.getLength() > 0 ? text((Element) image.item(0), "url") : "";
				group.rssList.add(source);
			}
			groups.add(group);
		}
		return groups;
	}

	private static Element channel(File feed) throws IOException {
		try {
			return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed)
					.getElementsByTagName("channel").item(0);
		} catch (Exception e) {
			throw new IOException("broken feed " + feed, e);
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/** The source's summaries, newest first; the oldest of source 101 has id 10100001. */
	List<RSS_Summary> items(int sourceId) throws IOException {
		List<RSS_Summary> items = new ArrayList<RSS_Summary>();
		for (File folder : new File(dataDir, "groups").listFiles(File::isDirectory)) {
			File feed = new File(folder, sourceId + ".xml");
			if (!feed.isFile()) {
				continue;
			}
			NodeList nodes = channel(feed).getElementsByTagName("item");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				RSS_Summary summary = new RSS_Summary();
				summary.id = sourceId * 100000 + nodes.getLength() - i;
				summary.sourceId = sourceId;
				summary.globeId = summary.id;
				summary.title = text(item, "title");
				summary.description = text(item, "description").replaceAll("<[^>]*>", "");
				summary.url = text(item, "link");
				summary.picUrl = picture(item);
				summary.lastPubTime = time(text(item, "pubDate"));
				items.add(summary);
			}
		}
		return items;
	}

	/** The item's enclosure, else the first picture in its description. */
	private static String picture(Element item) {
		NodeList enclosure = item.getElementsByTagName("enclosure");
		if (enclosure.getLength() > 0) {
			return ((Element) enclosure.item(0)).getAttribute("url");
		}
		java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(text(item, "description"));
		return img.find() ? img.group(1) : "";
	}

	private static String time(String pubDate) {
		try {
			Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
		} catch (java.text.ParseException e) {
			return pubDate;
		}
	}

	/** Up to max summaries newer than summaryBeginId, or with a negative max, older than it. */
	ResGetNS summaries(ReqGetNS request) throws IOException {
		ResGetNS res = new ResGetNS();
		res.vecRSS_Summary = new ArrayList();
		for (Object o : request.vecRSS_SRI) {
			RSS_SummaryReqInfo info = (RSS_SummaryReqInfo) o;
			int count = 0;
			for (RSS_Summary summary : items(info.sourceId)) {
				boolean wanted = info.max >= 0 ? summary.id > info.summaryBeginId : summary.id < info.summaryBeginId;
				if (wanted && count < Math.abs(info.max)) {
					res.vecRSS_Summary.add(summary);
					count++;
				}
			}
		}
		return res;
	}

	ResGetNSU updates(ReqGetNS request) throws IOException {
		ResGetNSU res = new ResGetNSU();
		res.vecRSS_SummaryU = new ArrayList();
		for (Object o : request.vecRSS_SRI) {
			RSS_SummaryReqInfo info = (RSS_SummaryReqInfo) o;
			List<RSS_Summary> items = items(info.sourceId);
			if (items.isEmpty()) {
				continue;
			}
			RSS_SummaryUpdate update = new RSS_SummaryUpdate();
			update.iRSS_SourceID = info.sourceId;
			for (RSS_Summary summary : items) {
				update.iUnReadCount += summary.id > info.summaryBeginId ? 1 : 0;
			}
			update.stSummary = items.get(0);
			res.vecRSS_SummaryU.add(update);
		}
		return res;
	}
}
