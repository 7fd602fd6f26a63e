package lcdi.edu.cancern.api.impl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the new-albums answer: a JSON array of objects keyed by NewTopEntity's field names.
 */
public class NewTopParser {

	/**
	 * Anything that is not such an array gives an empty list; a missing key gives "".
	 */
	public static ArrayList<NewTopEntity> Parser(String json) {
		ArrayList<NewTopEntity> list = new ArrayList<NewTopEntity>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object. The catch then empties
				// the list, so a bad entry anywhere discards the entries already read.
				JSONObject object = array.getJSONObject(i);
				NewTopEntity entity = new NewTopEntity();
				entity.albumPic = object.optString("albumPic");
				entity.albumName = object.optString("albumName");
				entity.albumauthor = object.optString("albumauthor");
				entity.albumTime = object.optString("albumTime");
				entity.albumUrl = object.optString("albumUrl");
				entity.albumauthorUrl = object.optString("albumauthorUrl");
				list.add(entity);
			}
		} catch (JSONException e) {
			// The result is all or nothing: a failure partway never returns a partial list.
			list.clear();
		}
		return list;
	}
}
