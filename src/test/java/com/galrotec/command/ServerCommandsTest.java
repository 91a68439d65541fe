/*
 * Runs the app's login, summary update and summary fetch commands against RssServer with its
 * sample data, and checks what each stores. All three share the RssReqLoginData singleton, which
 * setUp gives the application context and a RecordingHandle. The three DAOs are initialised on
 * fresh tables first. The commands run one after another in a single test, because the later
 * assertions read sources that the login stored.
 */
package com.galrotec.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MRSS.ReqGetNS;
import MRSS.ReqLogin;
import MRSS.RSS_SummaryReqInfo;
import MRSS.UserInfo;

import android.content.Context;

import com.galrotec.TestSupport;
import com.galrotec.TestSupport.RecordingHandle;
import com.galrotec.database.RssGroupDAO;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.datamodel.RssReqLoginData;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rssserver.RssServer;

/** The app's own commands against the running server stand-in with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {
	private RssServer server;
	private Context context;
	private RssReqLoginData data;
	private RecordingHandle handle;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		server = TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		data = RssReqLoginData.getInstance();
		data.setContext(context);
		handle = new RecordingHandle();
		data.setHandler(handle);
		RssSourceDAO.getInstance().init(context, "rss_source");
		RssSummaryDAO.getInstance().init(context, "resource_summary");
		RssGroupDAO.getInstance().init(context, "rss_group");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private RssSourceData source(int id) {
		return (RssSourceData) RssSourceDAO.getInstance().getSource(id);
	}

	@Test
	public void loginStoresTheCatalogAndGuidThenUpdatesAndSummariesAreStored() throws Exception {
		ReqLogin login = new ReqLogin();
		login.stUI = new UserInfo();
		data.setLoginRequest(login);
		new RssLoginCMD(data).sendLoginRequest();
		// The login result is not awaited through the handle. The loop polls every 50 ms, up to
		// 200 times or about 10 s, for two stored groups, and the assertions then run whether or
		// not that count was reached.
		for (int i = 0; i < 200 && RssGroupDAO.getInstance().queryGroups(null, null, null).size() != 2; i++) {
			Thread.sleep(50);
		}
		assertEquals("World", source(101).title);
		assertEquals("1", source(101).checkFlag);
		assertEquals("0", source(102).checkFlag);
		assertFalse(context.getSharedPreferences("QQRSS_setting", 0).getString("RSS_GUID_KEY", "").isEmpty());

		ReqGetNS request = new ReqGetNS();
		request.sGUID = "";
		request.vecRSS_SRI = new ArrayList();
		// Asks for updates of source 201 only, at most 25. Message 2001 marks the update as
		// stored, with 3 unread and the newest headline.
		RSS_SummaryReqInfo info = new RSS_SummaryReqInfo();
		info.sourceId = 201;
		info.max = 25;
		request.vecRSS_SRI.add(info);
		data.setSummaryRequest(request);
		new RssGetSummaryUpdateCMD(data).sendSummaryUpdateRequest();
		TestSupport.await(handle, 2001);
		assertEquals(3, source(201).localUnreadCount);
		assertEquals("A lighter laptop", source(201).headlineName);

		// No new request is set before this fetch. Message 3006 carries in arg1 the number of
		// summaries stored, 3, fewer than the 25 asked, and the highest stored id for 201 must be
		// 20100003.
		new RssGetSummaryCMD(data).sendSummaryRequest();
		assertEquals(3, TestSupport.await(handle, 3006).arg1);
		assertEquals(20100003, RssSummaryDAO.getInstance().maxIdOfSource("201"));
		assertTrue(RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { "201" }, "id desc", "25").size() == 3);
	}
}
