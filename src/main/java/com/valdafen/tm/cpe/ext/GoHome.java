/*
 * Downloads a push-task JSON document over HTTP for a given oui and turns it into a PushTask
 * holding four lists: urls, txts, imgs and apps. getHomeTask reads the body and, as a side effect,
 * stores the server's Date header in the static currentTime, which parsePushTask then copies into
 * the task, so the download must come before that read. Each list is parsed in its own try block,
 * so a broken or missing section leaves only that list null. The item classes are inner classes,
 * so they are created through a GoHome instance.
 */
package com.valdafen.tm.cpe.ext;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description:	获取信息推送的数据文件<br/>
 * 					数据文件格式为json<br/>
 *
 */
public class GoHome {

	private static final String TAG = GoHome.class.getName();
	/**
	 * The {0} placeholder is replaced with the oui in getHomeTask.
	 */
	private static final String homeUrl = "http://acs.example:8013/TMS/tmsupload/{0}.json";

	private GoHome(){}
	private static GoHome instance;
	public static synchronized GoHome getInstance(){
		if(instance == null)
			instance = new GoHome();
		return instance;
	}

	private String getHomeTask(String oui){
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		StringBuilder jsonTask = new StringBuilder();
		try{
			// The regex \{0\} matches the literal {0}, so an oui of ABC gives a path ending in
			// tmsupload/ABC.json.
			URL url = new URL(homeUrl.replaceAll("\\{0\\}", oui));
			conn = (HttpURLConnection)url.openConnection();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// HttpURLConnection.getDate returns the Date header in milliseconds, or 0 when there
			// is none. The value is stored as seconds in the shared static field and replaces the
			// previous fetch's value.
			currentTime = conn.getDate() / 1000;
			String line;
			// Lines are joined with no separator, so line breaks in the body are dropped. This
			// does not change how the JSON parses.
			while((line = reader.readLine()) != null){
				jsonTask.append(line);
			}
		}catch(MalformedURLException ex){
			ex.printStackTrace();
		}catch(IOException ex){
			// On any failure, whatever text was read so far is returned, which is often an empty
			// string. That makes the JSONObject constructor in parsePushTask throw.
			ex.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
		return jsonTask.toString();
	}

	/**
	 * Always returns a non-null PushTask. Fields that were never set keep their defaults, 0 or
	 * null.
	 */
	public PushTask parsePushTask(String oui){
		PushTask pushTask = new PushTask();
		try {
			String taskJson = getHomeTask(oui);
			Log.i(TAG, taskJson + "");
			JSONObject jObject = new JSONObject(taskJson);
			// taskId and the key statics (stored as statistics) are required: if either is
			// missing, the outer catch skips all four lists.
			pushTask.setTaskId(jObject.getInt("taskId"));
			pushTask.setStatistics(jObject.getString("statics"));
			// Reads the static value set by the getHomeTask call just above, so concurrent calls
			// can see each other's time.
			pushTask.setCurrentTime(currentTime);

			//格式化urls
			try {
				JSONArray jsonurls = jObject.getJSONArray("urls");
				// An empty array leaves the task's list null rather than empty.
				if(jsonurls != null && jsonurls.length() != 0){
					List<PushURL> urls = new ArrayList<PushURL>();
					int len = jsonurls.length();
					for(int i = 0; i < len; i++){
						// An element that isn't an object throws ClassCastException. The catch
						// below then abandons the whole urls list, because setUrls is never
						// reached.
						JSONObject tmpjson = (JSONObject)jsonurls.get(i);
						PushURL tmpUrl = new PushURL();
						// Android's org.json getString turns a numeric value into text, so
						// Integer.parseInt accepts both 5 and "5".
						tmpUrl.setId(Integer.parseInt(tmpjson.getString("id")));
						tmpUrl.setName(tmpjson.getString("name"));
						tmpUrl.setUrl(tmpjson.getString("url"));
						tmpUrl.setValidateTime(Integer.parseInt(tmpjson.getString("validateTime")));
						String interval= "86400"; // 24 Hours
						try{
							// A missing interval key makes getString throw JSONException, which is
							// swallowed here, so the default stays. A non-numeric interval makes
							// parseLong below throw, and the whole list is dropped.
							interval= (tmpjson.getString("interval")) == null ? "86400":tmpjson.getString("interval");
						}catch(Exception ex){}
						tmpUrl.setInterval(Long.parseLong(interval));
						urls.add(tmpUrl);
					}
					pushTask.setUrls(urls);
				}
			} catch (Exception e) {
				// Only the message is logged, and the urls list stays unset on the task.
				Log.e(TAG, ""+e.getMessage());
			}

			//格式化txts
			try {
				// Same pattern as urls, but each entry carries title and content instead of name
				// and url.
				JSONArray jsontxts = jObject.getJSONArray("txts");
				if(jsontxts != null && jsontxts.length() != 0){
					List<PushTXT> txts = new ArrayList<PushTXT>();
					int len = jsontxts.length();
					for(int i = 0; i < len; i++){
						JSONObject tmpjson = (JSONObject)jsontxts.get(i);
						PushTXT tmpTxt = new PushTXT();
						tmpTxt.setId(Integer.parseInt(tmpjson.getString("id")));
						tmpTxt.setTitle(tmpjson.getString("title"));
						tmpTxt.setContent(tmpjson.getString("content"));
						tmpTxt.setValidateTime(Integer.parseInt(tmpjson.getString("validateTime")));
						String interval= "86400"; // 24 Hours
						try{
							interval= tmpjson.getString("interval") == null ?"86400" : tmpjson.getString("interval");
						}catch(Exception ex){
						}
						tmpTxt.setInterval(Long.parseLong(interval));
						txts.add(tmpTxt);
					}
					pushTask.setTxts(txts);
				}
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}

			//格式化imgs
			try {
				// Same parsing rules as urls: a bad element drops the whole imgs list.
				JSONArray jsonimgs = jObject.getJSONArray("imgs");
				if(jsonimgs != null && jsonimgs.length() != 0){
					List<PushIMG> imgs = new ArrayList<PushIMG>();
					int len = jsonimgs.length();
					for(int i = 0; i < len; i++){
						JSONObject tmpjson = (JSONObject)jsonimgs.get(i);
						PushIMG tmpImg = new PushIMG();
						tmpImg.setId(Integer.parseInt(tmpjson.getString("id")));
						tmpImg.setName(tmpjson.getString("name"));
						tmpImg.setUrl(tmpjson.getString("url"));
						tmpImg.setValidateTime(Integer.parseInt(tmpjson.getString("validateTime")));
						String interval= "86400"; // 24 Hours
						try{
							interval= tmpjson.getString("interval") == null ? "86400" :tmpjson.getString("interval");
						}catch(Exception ex){
						}
						tmpImg.setInterval(Long.parseLong(interval));
						imgs.add(tmpImg);
					}
					pushTask.setImgs(imgs);
				}
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}

			//格式化apps
			try {
				// Same parsing rules as urls: a bad element drops the whole apps list.
				JSONArray jsonapps = jObject.getJSONArray("apps");
				if(jsonapps != null && jsonapps.length() != 0){
					List<PushAPP> apps = new ArrayList<PushAPP>();
					int len = jsonapps.length();
					for(int i = 0; i < len; i++){
						JSONObject tmpjson = (JSONObject)jsonapps.get(i);
						PushAPP tmpApp = new PushAPP();
						tmpApp.setId(Integer.parseInt(tmpjson.getString("id")));
						tmpApp.setName(tmpjson.getString("name"));
						tmpApp.setUrl(tmpjson.getString("url"));
						tmpApp.setValidateTime(Integer.parseInt(tmpjson.getString("validateTime")));
						String interval= "86400"; // 24 Hours
						try{
							interval= tmpjson.getString("interval") == null ? "86400" :tmpjson.getString("interval");
						}catch(Exception ex){
						}
						tmpApp.setInterval(Long.parseLong(interval));
						apps.add(tmpApp);
					}
					pushTask.setApps(apps);
				}
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushTask;
	}


	/**
	 * Static and shared by all callers. It stays 0 until a connection has been made, and every
	 * fetch overwrites it.
	 */
	private static long currentTime = 0;// data's update time
	/*********************************************************************
	 * 用于放置查询的数据,即服务器返回的json文件
	 * 解析后的内容
	 *
	 *********************************************************************
	 */
	public class PushTask{

		private int taskId;
		private String statistics;
		private List<PushURL> urls;
		private List<PushTXT> txts;
		private List<PushIMG> imgs;
		private List<PushAPP> apps;

		/**
		 * Server time in seconds, taken from the HTTP Date header of the fetch.
		 */
		private long currentTime;

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		public String getStatistics() {
			return statistics;
		}

		public void setStatistics(String statistics) {
			this.statistics = statistics;
		}

		public List<PushURL> getUrls() {
			return urls;
		}

		public void setUrls(List<PushURL> urls) {
			this.urls = urls;
		}

		public List<PushTXT> getTxts() {
			return txts;
		}

		public void setTxts(List<PushTXT> txts) {
			this.txts = txts;
		}

		public List<PushIMG> getImgs() {
			return imgs;
		}

		public void setImgs(List<PushIMG> imgs) {
			this.imgs = imgs;
		}

		public List<PushAPP> getApps() {
			return apps;
		}

		public void setApps(List<PushAPP> apps) {
			this.apps = apps;
		}

		public long getCurrentTime() {
			return currentTime;
		}

		public void setCurrentTime(long currentTime) {
			this.currentTime = currentTime;
		}

		@Override
		public String toString() {
			return "PushTask [taskId=" + taskId + ", statistics=" + statistics
					+ ", urls=" + urls + ", txts=" + txts + ", imgs=" + imgs
					+ ", apps=" + apps + "]";
		}
	}

	/**
	 * interval is in seconds, going by the 86400 default used when parsing.
	 */
	public class PushURL{
		private int id;
		private String name;
		private String url;
		private int validateTime;
		private long interval;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getValidateTime() {
			return validateTime;
		}
		public void setValidateTime(int validateTime) {
			this.validateTime = validateTime;
		}
		public long getInterval() {
			return interval;
		}
		public void setInterval(long interval) {
			this.interval = interval;
		}
		@Override
		public String toString() {
			return "PushURL [id=" + id + ", name=" + name + ", url=" + url
					+ ", validateTime=" + validateTime + ", interval="
					+ interval + "]";
		}
	}

	/**
	 * Text entry: it carries a title and content instead of a name and url.
	 */
	public class PushTXT{
		private int id;
		private String title;
		private String content;
		private int validateTime;
		private long interval;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getValidateTime() {
			return validateTime;
		}
		public void setValidateTime(int validateTime) {
			this.validateTime = validateTime;
		}
		public long getInterval() {
			return interval;
		}
		public void setInterval(long interval) {
			this.interval = interval;
		}
		@Override
		public String toString() {
			return "PushTXT [id=" + id + ", title=" + title + ", content="
					+ content + ", validateTime=" + validateTime
					+ ", interval=" + interval + "]";
		}
	}

	/**
	 * Same shape and parsing rules as PushURL.
	 */
	public class PushIMG{
		private int id;
		private String name;
		private String url;
		private int validateTime;
		private long interval;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getValidateTime() {
			return validateTime;
		}
		public void setValidateTime(int validateTime) {
			this.validateTime = validateTime;
		}
		public long getInterval() {
			return interval;
		}
		public void setInterval(long interval) {
			this.interval = interval;
		}
		@Override
		public String toString() {
			return "PushIMG [id=" + id + ", name=" + name + ", url=" + url
					+ ", validateTime=" + validateTime + ", interval="
					+ interval + "]";
		}
	}

	/**
	 * Same shape and parsing rules as PushURL.
	 */
	public class PushAPP{
		private int id;
		private String name;
		private String url;
		private int validateTime;
		private long interval;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getValidateTime() {
			return validateTime;
		}
		public void setValidateTime(int validateTime) {
			this.validateTime = validateTime;
		}
		public long getInterval() {
			return interval;
		}
		public void setInterval(long interval) {
			this.interval = interval;
		}
		@Override
		public String toString() {
			return "PushAPP [id=" + id + ", name=" + name + ", url=" + url
					+ ", validateTime=" + validateTime + ", interval="
					+ interval + "]";
		}
	}

}
