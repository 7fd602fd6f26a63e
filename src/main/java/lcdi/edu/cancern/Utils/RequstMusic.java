/*
 * Fetches music data by HTTP GET and returns each response body as a raw string, leaving parsing
 * to callers. Every method except getSongLink builds its URL from the two public static base
 * strings, so reassigning them redirects those requests. Each call opens a new DefaultHttpClient
 * and blocks until the body is read. An empty string is the common result for a non-OK status or a
 * failed request. getSearchResult falls back to searchSogou, and getSongLink scrapes an HTML page
 * for a download link.
 */
package lcdi.edu.cancern.Utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lcdi.edu.cancern.api.util.IsChineseOrEnglish;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class RequstMusic {
	private static final String TAG = "RequstMusic";
	public static String urlFirst = "http://music-api.example/WebCatch/servlet/RequstMp3?";
	public static String urlSecond = "http://203.0.113.10/musicpod/album/searchAlbum.json?searchname=";

	/**
	 * Searches the first endpoint with rtype=3 by name and page. An empty name returns "" without
	 * a request, and a non-OK status returns "" with no fallback. Protocol, I/O and JSON errors
	 * retry through searchSogou by name alone, so the page is not passed on.
	 */
	public static String getSearchResult(String name, int page) {
		String url = urlFirst + "rtype=3&searchname=";
		String url1 = "";
		String result1 = "";
		if ("".equals(name)) {
			result1 = "";
		} else {
			try {
				url1 = url + URLEncoder.encode(name, "UTF-8") + "&start=" + page;
				Log.i("aa", "url1--->" + url1);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpGet httpRequest = new HttpGet(url1);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result1 = EntityUtils.toString(httpResponse.getEntity());
					Log.i("RequstMusic getSearchResult", "getSearchResult:--->" + result1);
					// Parsed only to check that the body is a JSON array; the result is discarded,
					// and a JSONException here triggers the fallback.
					new JSONArray(result1);
				} else {
					result1 = "";
				}
			} catch (ClientProtocolException e) {
				result1 = searchSogou(name);
			} catch (IOException e) {
				result1 = searchSogou(name);
			} catch (JSONException jse) {
				Log.i(TAG, "JSONException--->" + jse.getMessage());
				result1 = searchSogou(name);
			}
		}
		return result1;
	}

	/**
	 * Queries the second endpoint with the name encoded as gb2312 and no page index. It returns ""
	 * on a non-OK status or a protocol or I/O error, so a failed fallback from getSearchResult
	 * also ends as "".
	 */
	public static String searchSogou(String name){
		String url = "";
		String result1 = "";
		Log.i(TAG, "searchSogou result1--->.........." + result1);
		try {
			url = urlSecond + URLEncoder.encode(name, "gb2312") ;
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result1 = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
		} catch (IOException ioe) {
			Log.i(TAG , "searchSogou:--->" + ioe.getMessage());
		}
		return result1;
	}

	public static String searchMusicSogou(String name,Integer page){
		String url = "";
		String result1 = "";
		try {
			// Names judged Chinese by IsChineseOrEnglish are sent unencoded apart from spaces,
			// which become %20; other names are gb2312 URL-encoded. The page goes in the index
			// parameter.
			if(IsChineseOrEnglish.isChinese(name)){
				url = urlSecond + (name.replace(" ", "%20"))+"&index="+page;
			}else{
				url = urlSecond + URLEncoder.encode(name, "gb2312")+"&index="+page;
			}
			Log.i(TAG, "searchMusicSogou searchUrl--->..........." + url);
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result1 = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.i(TAG , "searchMusicSogou IOException--->" + ioe.getMessage());
		}
		return result1;

	}

	/**
	 * Loads the page with Jsoup and returns the href of the first a element directly under div.dl
	 * inside div.dlinfo. Any failure is caught and yields "", including a page with no such link,
	 * where get(0) throws.
	 */
	public static String getSongLink(String url){
		String result = "";
		try {
			Log.i(TAG, "getSongLink link :--->" + url);
			org.jsoup.nodes.Document doc = Jsoup.connect(url).get();
			Elements linksElements = doc.select("div.dlinfo>div.dl>a");
			Log.i(TAG, "getSongLink linksElements:--->" + linksElements.get(0).attr("href"));
			result = linksElements.get(0).attr("href");
		} catch (Exception e) {
			Log.i(TAG, "getSongLink linksElements Exception:--->" + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取新歌榜的内容
	 */
	public static String getNewTop(int page){
		// The page argument is zero-based and is sent as start plus one, so page 0 requests
		// start=1.
		String url = urlFirst + "rtype=1&start="+(page+1);
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return "";
	}
	/**
	 * 获取新歌榜详情
	 */
	public static String getNewTopDetail(String url){
		// The argument is appended as given, without URL encoding, as the searchname value for
		// rtype=2.
		url=urlFirst+"rtype=2&searchname="+url;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return "";
	}
	public static String getUpdata(String version){
		// Keeps urlFirst's host and path but swaps the RequstMp3? servlet name for uploadapk?v=,
		// then appends the version, so version 1.2 ends the URL with uploadapk?v=1.2.
		String url = urlFirst.replace("RequstMp3?", "uploadapk?v=");
		url+=version;
		Log.i("aa", "url3--->" + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("aa", "result4--->" + result);
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
