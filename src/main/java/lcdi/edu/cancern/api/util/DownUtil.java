/*
 * Saves lyric and song files under fixed SD card folders, named after the song, and keeps a saved
 * track list as JSON in list.txt. Every download resolves its target through fileInDir, returns
 * the existing path if the file is already there, and otherwise writes the response into it. The
 * byte-copy downloads record the response length in the shared static totalLength. getAllList and
 * saveAlbums round-trip albums through getAlbum and setAlbum, which use the same six keys.
 */
package lcdi.edu.cancern.api.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import lcdi.edu.cancern.api.impl.Album;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownUtil {

	private static final String TAG = "DownUtil";
	/**
	 * Content length of the most recent doDownloadTheFileToSD or doDownloadTheSongToSD call,
	 * shared by all threads; URLConnection reports -1 when the length is unknown.
	 */
	public static int totalLength = 0;
	/**
	 * Returned instead of a path when nothing was saved; the Handler overload compares against it.
	 */
	public static String faile = "获取歌词失败";
	public static String filelrc = "/sdcard/com.lcdi.onlinemusic/song/";
	public static String filesong = "/sdcard/com.lcdi.onlinemusic/song/";
	public static String filelist = "/sdcard/com.lcdi.onlinemusic/list/";
	public static String fileapk = "/sdcard/com.lcdi.onlinemusic/apk/";

	/**
	 * Requires the canonical form of dir plus name to lie under dir's canonical path plus a
	 * separator, so a name like ../x.lrc throws IOException. The added separator keeps a sibling
	 * such as song2 from passing as inside song. dir must end with a separator for the join, as
	 * every folder constant does.
	 */
	private static File fileInDir(String dir, String name) throws IOException {
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		File file = new File(dir + name);
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Fetches lyrics with HttpClient and saves them as songName.lrc in filelrc. Returns the path
	 * when the file is saved or already present, faile for a non-200 status or an empty entity,
	 * and null when anything throws, including a rejected name. The body is decoded as GB2312
	 * before IOUtils.writeFile writes it.
	 */
	public static String doDownloadTheFileToSDLrc(String Url, String songName) {
		String result = "";
		try {
			Log.i(TAG, "doDownloadTheFileToSDLrc :--->" + Url);
			HttpGet httpRequest = new HttpGet(Url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					HttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
					InputStream is = bufHttpEntity.getContent();
					File path = new File(filelrc);
					if (!path.exists()) {
						path.mkdirs();
					}
					result = filelrc + songName + ".lrc";
					File myTempFile = fileInDir(filelrc, songName + ".lrc");
					if (myTempFile.exists()) {
						return result;
					} else {
						String laststr = IOUtils.InputStreamTOString(is,
								"GB2312");
						IOUtils.writeFile(result, laststr);
					}

				} else {
					result = faile;
				}
			} else {
				result = faile;
			}
		} catch (Exception e) {
			result = null;

		}
		return result;

	}

	/**
	 * Copies the raw bytes at Url into filelrc as songName.lrc without decoding. Unlike the
	 * HttpClient version, it lets failures propagate to the caller.
	 */
	public static String doDownloadTheFileToSD(String Url, String songName)
			throws Exception {

		Log.i(TAG, "Url:--->" + Url);
		
		URL myURL = new URL(Url);
		URLConnection conn = myURL.openConnection();
		conn.setDoInput(true);

		conn.connect();
		InputStream is = conn.getInputStream();
		totalLength = conn.getContentLength();
		String result = "";
		// A length below 1, including -1 for unknown, counts as no content: the stream is closed
		// and faile is returned without creating a file.
		if (totalLength < 1) {
			is.close();
			result = faile;
		} else {
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File path = new File(filelrc);
			if (!path.exists())
				path.mkdirs();
			File myTempFile = fileInDir(filelrc, songName + ".lrc");

			if (myTempFile.exists()) {
				is.close();
				result = filelrc + songName + ".lrc";

			} else {
				FileOutputStream fos = new FileOutputStream(myTempFile);
				byte[] buf = new byte[1024];
				int numread;

				// A broken copy leaves no file, which would later pass for the downloaded one.
				try {
					// read returns -1 at end of stream, ending the loop. On an IOException the
					// partial file is deleted before rethrowing, and the finally block closes both
					// streams either way.
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				} catch (IOException e) {
					myTempFile.delete();
					throw e;
				} finally {
					try {
						is.close();
						fos.close();
					} catch (Exception e) {
					}
				}
				result = filelrc + songName + ".lrc";
			}
		}
		return result;
	}

	/**
	 * Same flow as doDownloadTheFileToSD, but saves into filesong as songName.mp3.
	 */
	public static String doDownloadTheSongToSD(String Url, String songName)
			throws Exception {

		URL myURL = new URL(Url);
		URLConnection conn = myURL.openConnection();
		conn.setDoInput(true);

		conn.connect();
		InputStream is = conn.getInputStream();
		totalLength = conn.getContentLength();
		String result = "";
		if (totalLength < 1) {
			is.close();
			result = faile;
		} else {
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File path = new File(filesong);
			if (!path.exists())
				path.mkdirs();
			File myTempFile = fileInDir(filesong, songName + ".mp3");
			if (myTempFile.exists()) {
				is.close();
				result = filesong + songName + ".mp3";

			} else {
				FileOutputStream fos = new FileOutputStream(myTempFile);
				byte[] buf = new byte[1024];
				int numread;
				try {
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				} catch (IOException e) {
					myTempFile.delete();
					throw e;
				} finally {
					try {
						is.close();
						fos.close();
					} catch (Exception e) {
					}
				}
				result = filesong + songName + ".mp3";
			}
		}
		return result;
	}

	/**
	 * Always sends a message with what 3: obj is songName on success, or the string "null" on
	 * failure, also when the server gave no length and nothing was saved. Returns what the inner
	 * download returned, or an empty string when it threw.
	 */
	public static String doDownloadTheSongToSD(String Url, String songName,
			Handler handle) {
		String songFile = "";
		try {
			songFile = doDownloadTheSongToSD(Url, songName);
			Message msg = new Message();
			msg.obj = faile.equals(songFile) ? "null" : songName;
			msg.what = 3;
			handle.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = "null";
			msg.what = 3;
			handle.sendMessage(msg);
		}

		return songFile;
	}

	/**
	 * Reads list.txt whole and parses it as a JSON array of albums. A missing file or a failed
	 * read gives an empty list, the latter through a logged parse failure. A parse error part way
	 * keeps the albums read before it.
	 */
	public static ArrayList<Album> getAllList(){
		ArrayList<Album> lists=new ArrayList<Album>();
		File path = new File(filelist + "list.txt");
		if (path.exists()) {

			String list="";
			try {
				FileInputStream in = new FileInputStream(path);
				byte[] bytes = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = 0;
				while ((i = in.read(bytes)) > 0) {
					baos.write(bytes, 0, i);
				}
				list = baos.toString();
				in.close();
				baos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("aa", "读+" + list);

			try {
				JSONArray jsonArray=new JSONArray(list);
				for(int i=0; i<jsonArray.length(); i++)
					lists.add(getAlbum(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return lists;
	}
	
	/**
	 * Reverse of setAlbum. time is read as a string and parsed, which accepts the int that
	 * setAlbum stored. On a missing key the JSONException is logged, and the album keeps only the
	 * fields set before it.
	 */
	public static Album getAlbum(JSONObject jsonObject){
		Album album=new Album();
		try {
			album.setSongName(jsonObject.getString("songName"));
			album.setArtistName(jsonObject.getString("artistName"));
			album.setSongLink(jsonObject.getString("showLink"));
			album.setLrcLink(jsonObject.getString("lrcLink"));
			album.setSongPicBig(jsonObject.getString("songPicBig"));
			album.setTime(Integer.parseInt(jsonObject.getString("time")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return album;
	} 
	
	/**
	 * Writes the six persisted fields. getSongLink is called here, so an album with no song link
	 * triggers the windowOpenLink lookup while being saved.
	 */
	public static JSONObject setAlbum(Album album){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("songName", album.getSongName());
			jsonObject.put("artistName", album.getArtistName());
			jsonObject.put("showLink", album.getSongLink());
			jsonObject.put("lrcLink", album.getLrcLink());
			jsonObject.put("songPicBig", album.getSongPicBig());
			jsonObject.put("time", album.getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * An empty list returns at once and leaves the existing list.txt untouched. Otherwise the file
	 * is deleted and rewritten with the whole array in the default charset.
	 */
	public static void saveAlbums(ArrayList<Album> lists){
		if(lists.size()!=0){
			JSONArray jsonArray=new JSONArray();
			for(int i=0; i<lists.size(); i++){
				jsonArray.put(setAlbum(lists.get(i)));
			}
			String ss=jsonArray.toString();
			Log.i("aa", ss);
			File path = new File(filelist);
			if (!path.exists())
				path.mkdirs();
			File myTempFile = new File(filelist + "list.txt");
			if (myTempFile.exists()) {
				myTempFile.delete();
			}
			
			try {
				myTempFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myTempFile);
				fos.write(ss.getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 

}
