/*
 * Builds and decodes three request types selected by the RSS_REQ_TYPE int in a Bundle: login
 * (100), getNS summary fetch (200) and getNSU update check (201). buildRequest encodes the request
 * object set earlier on the shared instance into a UniPacket. decodePacket then stores login
 * results in the QQRSS_setting preferences and the local group and source tables, or inserts
 * fetched summaries and queues offline downloads, or adds up unread counts from updates. Progress
 * is reported through fixed message codes, on the handle or on RssContant.currentHandle.
 */
package com.galrotec.datamodel;

import MRSS.RSS_Group;
import MRSS.RSS_Source;
import MRSS.RSS_Summary;
import MRSS.RSS_SummaryUpdate;
import MRSS.ReqGetNS;
import MRSS.ReqLogin;
import MRSS.ResGetNS;
import MRSS.ResGetNSU;
import MRSS.ResLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.webkit.URLUtil;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssGroupDAO;
import com.galrotec.database.RssGroupData;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RssReqLoginData extends RssBaseData
{
	/**
	 * Created lazily by getInstance with no locking; the setters change state that every caller of
	 * the instance shares.
	 */
	static RssReqLoginData instance = null;
	/**
	 * Holds the guid from the last login response, which is also copied to RssContant.guid.
	 */
	private String guid = "";

	
	/**
	 * The same object is sent for both getNS and getNSU.
	 */
	private ReqGetNS    summaryRequest = null;
	private ReqLogin    loginRequest = null;
	private boolean     pendingFlag = false;
	/**
	 * Copied from the summary request's iWidth and stays 0 until setSummaryRequest is called.
	 */
	private int  screenWidth = 0;
	/**
	 * 将列表中的非空字符串以“|”连接，没有时返回null
	 */
	private String joinStrings(List strings){
		String result = null; 

		if(strings != null){
			int i = 0;
		
			for (i = 0 ; i < strings.size(); i++ ){

				// Null or blank entries are skipped, but kept entries are not trimmed: ["a", " ",
				// "b "] gives "a|b ".
				if(strings.get(i) != null && ((String)strings.get(i)).trim().length() > 0){
					result = (result == null) ? (String)strings.get(i) : result + "|" + (String)strings.get(i);
				}
			}
		}
		return result;
	}

	// 为尚未缓存的摘要正文及其图片创建离线下载请求
	private void cacheSummaries(List summaries, int sourceId, String sourceName){
		// Expects a non-null list of RssSummaryData.
		for (int i = 0 ; i< summaries.size() ; i++){
			RssSummaryData summary = (RssSummaryData)summaries.get(i);
			// A page counts as cached when a file named by the url's hashCode plus ".html" exists
			// in the storage path.
			File htmlFile = new File(RssUtil.getStoragePath() + summary.url.hashCode() + ".html");

			if (!htmlFile.exists()){
				// 为这个摘要创建离线请求
				RssMainbodyData mainBody = new RssMainbodyData();
				// itemId is the same hashCode that names the html file checked above.
				mainBody.itemId = summary.url.hashCode();
				mainBody.url = summary.url;
				mainBody.sourceId = summary.sourceId;
				mainBody.sourceTitle = sourceName;
				// Every field is set on the singleton command right before each send.
				RssOfflineCMD.getInstance().setContext(context);
				RssOfflineCMD.getInstance().setData(mainBody);
				RssOfflineCMD.getInstance().setOfflineType(mainBody.sourceId);
				// The width is taken from the last summary request.
				RssOfflineCMD.getInstance().setScreenWidth(screenWidth);
				RssOfflineCMD.getInstance().setNotifyLevel(1);
				RssOfflineCMD.getInstance().sendOfflineRequest();

				// The picture is only queued when its page was also missing, because this check
				// sits inside the html check. picUrl must be non-blank and an http or https url.
				if (summary.picUrl != null && summary.picUrl.trim().length()>0 && URLUtil.isNetworkUrl(summary.picUrl)){
					// Picture files are named by the picUrl hashCode with no extension.
					File imageFile = new File(RssUtil.getStoragePath() + summary.picUrl.hashCode());
					if (!imageFile.exists()){
						// 为这个图片创建离线请求
						RssOfflineCMD.getInstance().setContext(context);
						RssOfflineCMD.getInstance().setData((Data)null);
						// Here the offline type comes from the sourceId argument, while the page
						// request used the summary's own sourceId.
						RssOfflineCMD.getInstance().setOfflineType(sourceId);
						RssOfflineCMD.getInstance().setUrl(summary.picUrl);
						RssOfflineCMD.getInstance().setScreenWidth(screenWidth);
						RssOfflineCMD.getInstance().sendOfflineRequest();
					}
				}
			}
		}
	}
	// 将group和source数据保存到数据库
	private void saveGroups(List groups){
		// A null list leaves both tables untouched. An empty list still deletes the unchecked
		// sources and clears every group.
		if (groups != null){
			// 重新添加
			RssSourceDAO.getInstance().init(context, "rss_source");
			RssGroupDAO.getInstance().init(context, "rss_group");

			// 删除所有check_flag=0的source
			String strWhere = "check_flag like ?";
			String[] whereArgs = {"0"};
			RssSourceDAO.getInstance().deleteWithSummary(strWhere,whereArgs);
			// 清空所有group
			RssGroupDAO.getInstance().clearAll();
			for(int i = 0; i < groups.size(); i++){ 
				
				RSS_Group group = (RSS_Group)groups.get(i);
				RssGroupData groupData = new RssGroupData();
				groupData.id = group.id;
				groupData.title = group.title;
				groupData.priority = group.priority;

				List sourceList = group.rssList;
				if (sourceList != null){
					for(int sIndex = 0; sIndex < sourceList.size(); sIndex++){
						RSS_Source source = (RSS_Source)sourceList.get(sIndex);
						RssSourceData sourceData = new RssSourceData();
						sourceData.itemId = source.id;
						sourceData.groupId = groupData.id;
						sourceData.title = source.title;
						sourceData.iconUrl = source.iconUrl;						
						sourceData.desp = source.description;
						sourceData.url = source.url;
						sourceData.priority = source.priority;
						// Only default sources get checkFlag "1"; otherwise the value
						// RssSourceData already holds is written.
						if (source.isDefault == 1){
							sourceData.checkFlag = "1";
						}

						// Existence is checked per pair of item id and group id, which decides
						// between insert and update.
						if (RssSourceDAO.getInstance().existsInGroup(sourceData.itemId, sourceData.groupId) == false){
							RssSourceDAO.getInstance().insert(sourceData);
						}
						else{
							RssSourceDAO.getInstance().update(sourceData);
						}
					}
				}
				// Each group row is saved after its sources.
				RssGroupDAO.getInstance().save(groupData);
			}
		}

	}
	
	public static RssReqLoginData getInstance(){
		if (instance == null){
			instance = new RssReqLoginData();
		}

		return instance;
	}


	/**
	 * 解析server返回的数据
	 */
	@Override
	public TafUniPacket decodePacket(Bundle extra, byte[] response, int length)
	{
		// Always returns null, even on success; the work is done through the preferences, the
		// tables and the handles. Nothing is decoded without extra. An exception or error is
		// swallowed, and writes made before it stay in place.
		TafUniPacket packet =null;
		try {
			if (extra != null){
				packet = super.decodePacket(extra, response, length);

				if (packet != null){
	                // Initialized before the switch because cases 200 and 201 both use the summary
	                // DAO.
	                RssSummaryDAO.getInstance().init(context, "resource_summary");
					// Any other type matches no case and does nothing.
					switch (extra.getInt("RSS_REQ_TYPE"))
					{
						case 100:{
							SharedPreferences prefs = context.getSharedPreferences("QQRSS_setting",
					                Context.MODE_PRIVATE);
							ResLogin resLogin = (ResLogin)packet.get("res");

							//保存guid
							guid = resLogin.guid;

							// RssContant.guid is overwritten even with a null or blank guid, but
							// only a non-blank guid is persisted.
							RssContant.guid = guid;

							if (guid != null && guid.trim().length() != 0){
								prefs.edit().putString("RSS_GUID_KEY", guid).commit();
							}

							//保存proxylist
							String proxyList = joinStrings(resLogin.proxyList);
							// joinStrings returns null for a missing or all-blank list, so the
							// stored proxy list is kept in that case.
							if (proxyList != null && proxyList.trim().length() != 0){
								prefs.edit().putString("RSS_WUPPROXY_KEY", proxyList).commit();
							}
							
							byte clientUpdate = resLogin.clientUpdate;
							
							//客户端是否更新
							prefs.edit().putInt("RSS_CLIENT_UPDATE",clientUpdate).commit();
							
							// The notice and url are stored only for clientUpdate 0 or 1. Other
							// values keep the previous ones, although RSS_CLIENT_UPDATE is still
							// rewritten.
							if(clientUpdate == 0 || clientUpdate == 1){
								prefs.edit().putString("RSS_UPDATE_ALARM", resLogin.clientUpdateNotice).commit();
								prefs.edit().putString("RSS_UPDATE_URL", resLogin.clientUrlN).commit();
								
							}
							
			
							//组和源专辑是否更新
							int defaultVersion = resLogin.defaultVersion;
							prefs.getInt("RssDefaultVersion", 0);
							ArrayList resLoginGroups = resLogin.rssGroup;
							
							// Groups and sources are replaced only when defaultVersion is
							// positive.
							if(defaultVersion > 0){
								// 服务器返回了默认版本，将组和源保存到本地
								prefs.edit().putInt("RssDefaultVersion", defaultVersion).commit();
								saveGroups(resLoginGroups);
							}
							// Without a currentHandle, everything is still saved, but loggedIn is
							// not set and no 1001 is posted.
							if(RssContant.currentHandle != null){
								//登录成功
								RssContant.loggedIn = true;
								RssContant.currentHandle.sendEmptyMessage(1001);
							}
							break;
						}
						case 200:{
							@SuppressWarnings("unchecked")
							ResGetNS resGetNS = (ResGetNS)packet.get("res");
							if(resGetNS != null){
								// Every returned summary is inserted, one row per item.
								ArrayList summaries = resGetNS.vecRSS_Summary;
								ArrayList summarySourceIds = new ArrayList();
								int c;
								for(c = 0; c < summaries.size(); c++){
									RSS_Summary summary = (RSS_Summary)summaries.get(c);
									RssSummaryData summaryData = new RssSummaryData();
									summaryData.itemId = summary.id;
									summaryData.sourceId = summary.sourceId;
									summaryData.title = summary.title;
									summaryData.desp = summary.description;
									summaryData.url = summary.url;
									summaryData.picUrl = summary.picUrl;
									summaryData.lastPubTime = summary.lastPubTime;

									//insert进resource_summary表
									RssSummaryDAO.getInstance().insert(summaryData);

									if(summary.title.trim() == null || summary.title.trim().equals("")){// 摘要标题为空时，该源的未读数减一
										RssSourceDAO.getInstance().init(context, "rss_source");
								        RssSourceData thisSource = (RssSourceData)RssSourceDAO.getInstance().getSource(summary.sourceId);
										thisSource.localUnreadCount--;
										RssSourceDAO.getInstance().updateUnreadCounts(thisSource, 0);
									}

									// Collects each source id once; the indexOf check compares
									// with Integer.equals.
									if(summarySourceIds.indexOf(Integer.valueOf(summary.sourceId))== -1){
										summarySourceIds.add(summary.sourceId);
									}

								}
								
								// The message depends on the batch size: 25 or more posts 3001, 1
								// to 24 posts 3006 with the count in arg1, and none posts 3005.
								// For example, 7 summaries send what=3006 with arg1=7.
								if(handle != null && summaries.size() >= 25){
									handle.sendEmptyMessage(3001);
								}else if(handle != null && summaries.size() < 25 && summaries.size()>0){
									Message msg = new Message();
									msg.arg1 = summaries.size();
									msg.what = 3006;
									handle.sendMessage(msg);
								}else if(handle != null && summaries.size() == 0){
									handle.sendEmptyMessage(3005);
								}
								
								// A non-empty batch seeds memos and may cache; an empty one only
								// caches when offline mode is on.
								if(summaries != null && summaries.size()>0){
									SharedPreferences prefs = context.getSharedPreferences("QQRSS_setting",
											Context.MODE_PRIVATE);
									// 遍历所有check_flag=1的source
									RssSourceDAO.getInstance().init(context, "rss_source");

									List<RssSourceData> subSources = (List<RssSourceData>)RssSourceDAO.getInstance().queryTitles("check_flag=?", 
											new String[]{"1"}, 
											"submit_million_time desc");
									
									for(c = 0; c< subSources.size(); c++){
										RssSourceData sourceData = (RssSourceData)subSources.get(c);

										// Each checked source keeps a preference under its item
										// id, split on "_". With no stored value the split yields
										// a single empty element.
										String[] memo = prefs.getString(Integer.toString(sourceData.itemId), "").split("_");
										List<RssSummaryData> summariesOfOneSource= 
											(List<RssSummaryData>)RssSummaryDAO.getInstance().querySummaries("source_id=?", 
													new String[]{Integer.toString(sourceData.itemId)}, 
													"id desc",
													"25");
										// A memo without a second part is seeded with "0_" plus
										// the oldest id among the source's newest 25 rows, so ids
										// 90 down to 66 store "0_66". An existing memo is left as
										// it is.
										if(memo.length<=1 || memo[1] == null){
											if(summariesOfOneSource != null && summariesOfOneSource.size()!=0){
												int bottomId = summariesOfOneSource.get(summariesOfOneSource.size()-1).itemId;
												prefs.edit().putString(Integer.toString(sourceData.itemId), "0_"+bottomId).commit();
											}
										}
										
										// Caching needs offline mode and enough free storage, and
										// both are checked for each source.
										if(RssContant.offlineFlag && !RssUtil.isStorageLow()){
											cacheSummaries(summariesOfOneSource, sourceData.itemId, sourceData.title);
										}
									}
								}else{
									// With no new summaries, offline mode still caches the newest
									// 25 stored summaries of each checked source, so pages still
									// missing get queued.
									if(RssContant.offlineFlag){
										// 遍历所有check_flag=1的source
										RssSourceDAO.getInstance().init(context, "rss_source");

										List subSources = RssSourceDAO.getInstance().queryTitles("check_flag=?", new String[]{"1"}, "submit_million_time desc");
										for(int i = 0; i< subSources.size(); i++){
											RssSourceData sourceData = (RssSourceData)subSources.get(i);
											// 获取每个源最新的25条摘要，离线模式打开时缓存
											List sourceSummaries= RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[]{Integer.toString(sourceData.itemId)}, "id desc", "25");
											
											if(RssContant.offlineFlag && !RssUtil.isStorageLow()){
											// 本地文件不存在时下载下来
												
												
												cacheSummaries(sourceSummaries, sourceData.itemId, sourceData.title);
											}
										}
									}
								}
							}
							break;
						}
						case 201:{
							@SuppressWarnings("unchecked")
							ResGetNSU resGetNSU = (ResGetNSU)packet.get("res");
							if(resGetNSU != null){
								// Each entry carries one headline summary and the server's unread
								// count for its source.
								List summariesUpdate = resGetNSU.vecRSS_SummaryU;
									
								for(int i = 0; i<summariesUpdate.size(); i++){
									RSS_SummaryUpdate summaryUpdate = (RSS_SummaryUpdate)summariesUpdate.get(i);
									RSS_Summary summary = summaryUpdate.stSummary;
									// This fresh object carries only the headline fields for
									// updateHeadline. The stored row is read separately for the
									// local count.
									RssSourceData source = new RssSourceData();
									source.itemId = summary.sourceId;
									source.headlineDesp = summary.description;
									source.headlineName = summary.title;
									source.headlineIconUrl = summary.picUrl;
									source.headlineIconImage = null;
									source.newUnreadCount = summaryUpdate.iUnReadCount;
									source.maxId = summary.id;
									RssSourceDAO.getInstance().init(context, "rss_source");
									// Entries with a zero or negative unread count are skipped
									// entirely, so their headline is not stored either.
									if(summaryUpdate.iUnReadCount > 0){
										// 如果有图片，那么就去更新图片
										if(source.headlineIconUrl != null && source.headlineIconUrl.trim().length()>0 && RssContant.downloadImages){
											RssImageDownloadCMD.getInstance().setContext(context);
											RssImageDownloadCMD.getInstance().setHandle(handle);
											RssImageDownloadCMD.getInstance().setData(source);
											RssImageDownloadCMD.getInstance().setCacheOnly(false);												
											RssImageDownloadCMD.getInstance().setNotifyLevel(1);
											RssImageDownloadCMD.getInstance().sendImageRequest();
										}
										
										// 累加该源的未读数
										RssSourceData sourceData = (RssSourceData)RssSourceDAO.getInstance().getSource(source.itemId);
										int summaryId = summary.id;
										int maxId = RssSummaryDAO.getInstance().maxIdOfSource(String.valueOf(source.itemId));
										
										int increment = 0;
										// With no stored summaries (maxId 0), the server count is
										// used; otherwise the id gap is used. For example,
										// headline id 120 with a local max of 112 adds 8, whatever
										// the server count says.
										if(maxId == 0){
											increment = summaryUpdate.iUnReadCount;
										}else{
											increment = summaryId - maxId;
										}
										sourceData.localUnreadCount += increment;
										
										RssSourceDAO.getInstance().updateUnreadCounts(sourceData, 0);
										// The server's count is stored after the local one: Home
										// takes it for a source whose local count is still 0, and
										// this increment would then add it a second time.
										RssSourceDAO.getInstance().updateHeadline(source);
									}
								}
								// 2001 is posted once after the loop, even when no entry had
								// unread items.
								if (handle != null){
									handle.sendEmptyMessage(2001);
								}
							}
							break;
						}
					}
				}
			}
			return null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Throwable t)
		{
			// 其他错误一律忽略
		}
		return null;

	}

	/**
	 * The request must be non-null. Its width is kept for later offline downloads.
	 */
	public void setSummaryRequest(ReqGetNS request){
		summaryRequest = request;
		screenWidth = summaryRequest.iWidth;
	}

	public void setLoginRequest(ReqLogin request){
		loginRequest = request;
	}


	/**
	 * This handle receives the summary and update results, while login results go to
	 * RssContant.currentHandle.
	 */
	public void setHandler(RssHandle handle)
	{
		this.handle = handle;
	}
	/**
	 * decodePacket needs this context for preferences, DAO init and the commands, so set it before
	 * any response is decoded.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public byte[] buildRequest(Bundle extra)
	{
		byte[] content = null;

		try
		{
			// A false result from addPending makes the method return null without building a
			// packet.
			if (!super.addPending(extra)){
				return content;
			}
		
			UniPacket packet = new UniPacket();
			// All three types use the "mrsslogin" servant with utf8 encoding. Only the function
			// name and the request object differ, and getNS and getNSU send the same
			// summaryRequest.
			switch(extra.getInt("RSS_REQ_TYPE"))
			{

			case 100:{
				packet.setEncodeName("utf8");
				packet.setServantName("mrsslogin");
				packet.setFuncName("login");

				packet.put("req",loginRequest);
				break;
			}
			case 200:{
				packet.setEncodeName("utf8");
				packet.setServantName("mrsslogin");
				packet.setFuncName("getNS");
				packet.put("req", summaryRequest);

				break;
			}
			case 201:{
				packet.setEncodeName("utf8");
				packet.setServantName("mrsslogin");
				packet.setFuncName("getNSU");

				packet.put("req", summaryRequest);
				break;
			}
			// An unknown type returns null after addPending has already been called for it.
			default:
			{
				return content;
			}
			}

			content = packet.encode();
		}
		catch(Exception ce)
		{
			// An encoding failure is printed and null is returned.
			ce.printStackTrace();
		}

		return content;

	}

}
