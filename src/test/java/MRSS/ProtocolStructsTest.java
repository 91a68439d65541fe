/*
 * Checks that the RSS protocol structs survive an encode and decode. Each struct goes into a
 * UniPacket under the name "req", and the encoded bytes are decoded by a TafUniPacket. The tests
 * then compare fields of the decoded copy with the values set. They cover nested structs, lists of
 * structs, negative numbers and fields left null. The shared helper also asserts the decoded
 * header, so a broken header fails every test before the field checks run.
 */
package MRSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;

import java.util.ArrayList;

import org.junit.Test;

/** The protocol structs' own writeTo/readFrom, carried in a packet the way the app and server do. */
public class ProtocolStructsTest {

	/**
	 * Sets a servant and function name only because the packet header carries them; the checks
	 * below read the function name back.
	 */
	private static Object roundTrip(Object request) {
		UniPacket packet = new UniPacket();
		packet.setEncodeName("utf8");
		packet.setServantName("mrsslogin");
		packet.setFuncName("login");
		packet.put("req", request);
		TafUniPacket received = new TafUniPacket();
		received.setEncodeName("utf8");
		// The sending packet never sets a result code, so the decoded one is expected to be 0.
		received.decode(packet.encode());
		assertEquals(0, received.getTafResultCode());
		assertEquals("login", received.getFuncName());
		// get returns the decoded struct as an Object, and each caller casts it back to the type
		// it put in.
		return received.get("req");
	}

	@Test
	public void loginRequestKeepsUserInfoAndStatistics() {
		ReqLogin login = new ReqLogin();
		login.stUI = new UserInfo();
		login.stUI.imei = "8986";
		login.stUI.channel = "0";
		login.iDefaultVersion = 3;
		login.stStatistic = new ArrayList();
		Statistic statistic = new Statistic();
		statistic.name = "ST_C_MK_AR";
		statistic.value = 2;
		login.stStatistic.add(statistic);

		ReqLogin read = (ReqLogin) roundTrip(login);
		assertEquals("8986", read.stUI.imei);
		assertEquals("0", read.stUI.channel);
		assertEquals(3, read.iDefaultVersion);
		assertEquals("ST_C_MK_AR", ((Statistic) read.stStatistic.get(0)).name);
		assertEquals(2, ((Statistic) read.stStatistic.get(0)).value);
	}

	@Test
	public void loginRequestWithoutStatisticsReadsNull() {
		ReqLogin login = new ReqLogin();
		login.stUI = new UserInfo();
		// A list that was never assigned reads back as null rather than as an empty list.
		assertNull(((ReqLogin) roundTrip(login)).stStatistic);
	}

	@Test
	public void loginReplyKeepsGroupsWithSources() {
		ResLogin reply = new ResLogin();
		reply.guid = "g-1";
		// The value -1 checks that a negative int keeps its sign through the encoding.
		reply.clientUpdate = -1;
		reply.defaultVersion = 2;
		reply.rssGroup = new ArrayList();
		RSS_Group group = new RSS_Group();
		group.id = 7;
		group.title = "News";
		group.rssList = new ArrayList();
		RSS_Source source = new RSS_Source();
		source.id = 71;
		source.groupId = 7;
		source.title = "World";
		source.isDefault = 1;
		group.rssList.add(source);
		reply.rssGroup.add(group);
		reply.retString = null;

		ResLogin read = (ResLogin) roundTrip(reply);
		assertEquals("g-1", read.guid);
		assertEquals(-1, read.clientUpdate);
		// proxyList was never assigned yet reads back as an empty list, unlike the null
		// stStatistic in the test above.
		assertEquals(0, read.proxyList.size());
		RSS_Group readGroup = (RSS_Group) read.rssGroup.get(0);
		assertEquals("News", readGroup.title);
		RSS_Source readSource = (RSS_Source) readGroup.rssList.get(0);
		assertEquals(71, readSource.id);
		assertEquals("World", readSource.title);
		assertEquals(1, readSource.isDefault);
		// A null string reads back as null, not as an empty string.
		assertNull(read.retString);
	}

	@Test
	public void summaryRequestKeepsRequestInfosAndLeavesUnsetOptionalsOut() {
		ReqGetNS request = new ReqGetNS();
		request.sGUID = "g-1";
		request.vecRSS_SRI = new ArrayList();
		RSS_SummaryReqInfo info = new RSS_SummaryReqInfo();
		info.sourceId = 71;
		info.summaryBeginId = 12;
		// The value -25 checks that a negative count survives unchanged. The test does not depend
		// on what the sign means to the app.
		info.max = -25;
		request.vecRSS_SRI.add(info);
		request.iWidth = 480;
		request.sQUA = null;

		ReqGetNS read = (ReqGetNS) roundTrip(request);
		assertEquals("g-1", read.sGUID);
		assertEquals(480, read.iWidth);
		RSS_SummaryReqInfo readInfo = (RSS_SummaryReqInfo) read.vecRSS_SRI.get(0);
		assertEquals(71, readInfo.sourceId);
		assertEquals(12, readInfo.summaryBeginId);
		assertEquals(-25, readInfo.max);
		// sQUA was left null and reads back null, which fits the test name's claim that unset
		// optional fields are left out.
		assertNull(read.sQUA);
	}

	@Test
	public void summaryRepliesKeepSummariesAndUpdates() {
		RSS_Summary summary = new RSS_Summary();
		summary.id = 5;
		summary.sourceId = 71;
		summary.title = "Headline";
		summary.url = "http://rss-server.example:8080/a.html";
		summary.lastPubTime = "2026-12-01 08:00";
		ResGetNS summaries = new ResGetNS();
		summaries.vecRSS_Summary = new ArrayList();
		summaries.vecRSS_Summary.add(summary);
		ResGetNSU updates = new ResGetNSU();
		updates.vecRSS_SummaryU = new ArrayList();
		RSS_SummaryUpdate update = new RSS_SummaryUpdate();
		update.iRSS_SourceID = 71;
		update.iUnReadCount = 4;
		update.stSummary = summary;
		updates.vecRSS_SummaryU.add(update);

		RSS_Summary readSummary = (RSS_Summary) ((ResGetNS) roundTrip(summaries)).vecRSS_Summary.get(0);
		// The decoded copy is a different object, so this assertion depends on RSS_Summary's
		// equals comparing field values.
		assertEquals(summary, readSummary);
		// The same summary is sent again nested inside an update, which checks a struct field
		// inside a list element.
		RSS_SummaryUpdate readUpdate = (RSS_SummaryUpdate) ((ResGetNSU) roundTrip(updates)).vecRSS_SummaryU.get(0);
		assertEquals(71, readUpdate.iRSS_SourceID);
		assertEquals(4, readUpdate.iUnReadCount);
		assertEquals("Headline", readUpdate.stSummary.title);
	}
}
