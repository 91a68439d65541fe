/*
 * Feeds hand-built replies straight into RssReqLoginData.decodePacket, with no server, and checks
 * the database, the preferences and the messages on the RecordingHandle. decode() tags each reply
 * with its request type in a Bundle: the tests use 100 for login, 200 for a summary fetch and 201
 * for an update. Sources 3 and 4 exist in the fresh database before any reply, and subscribe()
 * marks one checked before summaries are stored for it.
 */
package com.galrotec.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MRSS.ResGetNS;
import MRSS.ResGetNSU;
import MRSS.ResLogin;
import MRSS.RSS_Group;
import MRSS.RSS_Source;
import MRSS.RSS_Summary;
import MRSS.RSS_SummaryUpdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galrotec.TestSupport;
import com.galrotec.TestSupport.RecordingHandle;
import com.galrotec.database.RssGroupDAO;
import com.galrotec.database.RssGroupData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the app stores the server's login, getNS and getNSU replies, through RssReqLoginData. */
@RunWith(RobolectricTestRunner.class)
public class RssReqLoginDataTest {
	private Context context;
	private RssReqLoginData data;
	private RecordingHandle handle;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		context = RuntimeEnvironment.getApplication();
		data = RssReqLoginData.getInstance();
		data.setContext(context);
		handle = new RecordingHandle();
		data.setHandler(handle);
		RssSourceDAO.getInstance().init(context, "rss_source");
		RssSummaryDAO.getInstance().init(context, "resource_summary");
		RssGroupDAO.getInstance().init(context, "rss_group");
	}

	/**
	 * The full array length is passed, so the whole encoded reply is decoded.
	 */
	private void decode(int type, byte[] reply) {
		Bundle bundle = new Bundle();
		bundle.putInt("RSS_REQ_TYPE", type);
		data.decodePacket(bundle, reply, reply.length);
	}

	/**
	 * The url is built from the source and item ids, so every summary gets a distinct url.
	 */
	private static RSS_Summary summary(int id, int sourceId, String title) {
		RSS_Summary summary = new RSS_Summary();
		summary.id = id;
		summary.sourceId = sourceId;
		summary.title = title;
		summary.url = "http://rss-server.example:8080/" + sourceId + "/" + id + ".html";
		return summary;
	}

	/**
	 * getSource gives null for an id with no stored source, as the assertNull below shows, so this
	 * helper works only for ids already in the table.
	 */
	private void subscribe(int sourceId) {
		RssSourceData source = (RssSourceData) RssSourceDAO.getInstance().getSource(sourceId);
		source.checkFlag = "1";
		RssSourceDAO.getInstance().updateCheckFlag(source);
	}

	/**
	 * Ids run from 1 to count, so count 25 stores a highest id of 25, and count 0 sends an empty
	 * list.
	 */
	private void storeSummaries(int sourceId, int count) {
		ResGetNS reply = new ResGetNS();
		reply.vecRSS_Summary = new ArrayList();
		for (int id = 1; id <= count; id++) {
			reply.vecRSS_Summary.add(summary(id, sourceId, "Item " + id));
		}
		decode(200, TestSupport.reply(0, reply));
	}

	@Test
	public void newerCatalogReplacesGroupsAndUnsubscribedSourcesAndKeepsSubscribed() {
		subscribe(3);
		ResLogin reply = new ResLogin();
		reply.guid = "guid-1";
		// The defaultVersion of 2 must come back under "RssDefaultVersion" after decoding.
		reply.clientUpdate = -1;
		reply.defaultVersion = 2;
		reply.rssGroup = new ArrayList();
		RSS_Group group = new RSS_Group();
		group.id = 7;
		group.title = "World";
		group.rssList = new ArrayList();
		RSS_Source source = new RSS_Source();
		source.id = 71;
		source.groupId = 7;
		source.title = "Headlines";
		// isDefault 1 must make the new source 71 subscribed, with checkFlag "1".
		source.isDefault = 1;
		group.rssList.add(source);
		reply.rssGroup.add(group);
		// A group named twice is stored once, with its later title.
		RSS_Group again = new RSS_Group();
		again.id = 7;
		again.title = "World news";
		reply.rssGroup.add(again);

		// Before this reply, source 3 is subscribed and source 4 is not. Storing it must keep 3,
		// drop 4 and replace the groups with the one listed.
		decode(100, TestSupport.reply(0, reply));

		List groups = RssGroupDAO.getInstance().queryGroups(null, null, null);
		assertEquals(1, groups.size());
		assertEquals("World news", ((RssGroupData) groups.get(0)).title);
		assertEquals("1", ((RssSourceData) RssSourceDAO.getInstance().getSource(71)).checkFlag);
		assertNotNull("a subscribed source stays", RssSourceDAO.getInstance().getSource(3));
		assertNull("an unsubscribed seed source goes", RssSourceDAO.getInstance().getSource(4));
		assertEquals("guid-1", context.getSharedPreferences("QQRSS_setting", 0).getString("RSS_GUID_KEY", ""));
		assertEquals(2, context.getSharedPreferences("QQRSS_setting", 0).getInt("RssDefaultVersion", 0));
	}

	@Test
	public void summaryRepliesAreStoredAndAnswerByPageSize() {
		subscribe(3);
		// The reply message depends on how many summaries came back against a page of 25. 25 gives
		// 3001, 2 gives 3006 with arg1 2, and 0 gives 3005. The second message is read only after
		// TestSupport.idle().
		storeSummaries(3, 25);
		assertEquals(25, RssSummaryDAO.getInstance().maxIdOfSource("3"));
		assertEquals(3001, (int) handle.whats().get(0));

		subscribe(4);
		storeSummaries(4, 2);
		TestSupport.idle();
		Message partial = handle.messages.get(1);
		assertEquals(3006, partial.what);
		assertEquals(2, partial.arg1);

		storeSummaries(5, 0);
		assertEquals(3005, (int) handle.whats().get(2));
	}

	private void update(int sourceId, int unread, int newestId) {
		ResGetNSU reply = new ResGetNSU();
		reply.vecRSS_SummaryU = new ArrayList();
		RSS_SummaryUpdate update = new RSS_SummaryUpdate();
		update.iRSS_SourceID = sourceId;
		update.iUnReadCount = unread;
		update.stSummary = summary(newestId, sourceId, "Newest");
		reply.vecRSS_SummaryU.add(update);
		decode(201, TestSupport.reply(0, reply));
	}

	@Test
	public void updatesAddTheIdGapOrTheServerCountToUnread() {
		subscribe(3);
		// Worked example: 10 summaries are stored and the update names id 14, so unread rises by
		// 14 - 10 = 4 and the server's 7 is not used. For source 4 nothing is stored, so the
		// server's 6 is taken as it is.
		storeSummaries(3, 10);
		int before = ((RssSourceData) RssSourceDAO.getInstance().getSource(3)).localUnreadCount;
		update(3, 7, 14);
		assertEquals("the gap between 14 and the stored 10", before + 4,
				((RssSourceData) RssSourceDAO.getInstance().getSource(3)).localUnreadCount);

		update(4, 6, 30);
		RssSourceData empty = (RssSourceData) RssSourceDAO.getInstance().getSource(4);
		assertEquals("nothing stored: the server's count", 6, empty.localUnreadCount);
		assertEquals("Newest", empty.headlineName);
		assertTrue(handle.whats().contains(2001));
	}

	@Test
	public void failedReplyReachesTheHandlerAsAnError() {
		// A reply with result code 2 and no body must reach the handler as message -5550000. Its
		// data must hold the request type 200 and error code 400001.
		decode(200, TestSupport.reply(2, null));
		TestSupport.idle();
		Message error = handle.messages.get(0);
		assertEquals(-5550000, error.what);
		assertEquals(200, error.getData().getInt("requestType"));
		assertEquals(400001, error.getData().getInt("errorCode"));
	}
}
