/*
 * Parses the server's promo list, given either a JSON object or a cached file, into AppItem
 * objects, and writes raw JSON back to the cache. The result is empty when json is null, "status"
 * is not 1, or "data" is not an array. Otherwise the list keeps the array's order.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoListLoader extends JsonParser<AppItem> {
  public PromoListLoader() {
    super();
  }

  public ArrayList<AppItem> loadCached(Context context, String name) {
    JSONObject json = AppJsonCache.loadCachedJson(context, name);
    return parseList(json);
  }

  /*
    Parse promo list from server
   */
  public ArrayList<AppItem> parseList(JSONObject json) {
    ArrayList<AppItem> list = new ArrayList<AppItem>();
    if (json == null) {
      return list;
    }

    int status = json.optInt("status");

    if (status == 1) {
      JSONArray dataJson = json.optJSONArray("data");
      if (dataJson != null) {
        // Non-object entries are skipped, and each entry has its own try, so one bad element does
        // not drop the rest. For example, [obj, 5, obj] yields two items.
        for (int i = 0; i < dataJson.length(); ++i) {
          try {
            JSONObject obj = dataJson.optJSONObject(i);
            if (obj != null) {
              AppItem promo = new AppItem();
              promo.setTitle(obj.optString("title"));
              promo.setSponsored(obj.optString("sponsored"));
              promo.setBody(obj.optString("body"));
              promo.setIcon(obj.optString("icon"));
              promo.setCover(obj.optString("cover"));
              promo.setUrl(obj.optString("url"));
              promo.setPkg(obj.optString("pkg"));
              list.add(promo);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return list;
  }

  /*
    save data to local file
   */
  public void saveList(Context context, JSONObject json, String cacheFile) {
    AppJsonCache.writeCache(context, json.toString(), cacheFile);
  }
}
