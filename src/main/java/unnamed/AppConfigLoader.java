/*
 * Turns the server's config JSON into AppConfig objects, taking either a JSON object passed in or
 * one reread from a cache file through AppJsonCache, and writes raw JSON back to that cache.
 * parseConfig returns a list holding at most one AppConfig. Every key is read with opt* calls, so
 * a missing or mistyped key yields a default (empty string, 0, false, or an explicit fallback)
 * instead of an exception.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppConfigLoader extends JsonParser<AppConfig> {
  public AppConfigLoader() {
    super();
  }

  /**
   * A missing, unreadable or malformed cache file makes loadCachedJson return null, which
   * parseConfig turns into an empty list.
   */
  public ArrayList<AppConfig> loadCached(Context context, String name) {
    JSONObject json = AppJsonCache.loadCachedJson(context, name);
    return parseConfig(json);
  }

  /*
    Parse config response
   */
  public ArrayList<AppConfig> parseConfig(JSONObject json) {
    ArrayList<AppConfig> list = new ArrayList<AppConfig>();
    if (json == null) {
      return list;
    }

    // optInt gives 0 for a missing or non-numeric status, so such responses fall through to an
    // empty list.
    int status = json.optInt("status");
    if (status == 1) {
      AppConfig config = new AppConfig();
      config.setBaseUrl(json.optString("base_url"));
      config.setCacheLevel(json.optInt("cache_level"));
      config.setPromoTtl(json.optInt("promo_ttl", 1800000));

      // "eea" is read as an integer and only positive values enable it; for example 2 gives true,
      // while 0, -1 or a missing key give false.
      config.setEeaEnabled(json.optInt("eea") > 0);
      // A missing key yields -1, which keeps it distinct from a server that explicitly sends 0.
      config.setPersonalized(json.optInt("personalized", -1));

      config.setHeaderImage(json.optString("header_image"));

      config.setSplashAd(json.optInt("splash_ad", 10));

      config.setPromoAppEnabled(json.optBoolean("promo_app_enable"));
      config.setPromoAppTitle(json.optString("promo_app_title"));
      config.setPromoAppBody(json.optString("promo_app_body"));
      config.setPromoAppImage(json.optString("promo_app_image"));
      config.setPromoAppPkg(json.optString("promo_app_pkg"));

      config.setVideoEffectEnabled(json.optBoolean("enable_video_effect"));
      config.setPhotoExitDisabled(json.optBoolean("disable_photo_exit"));

      // The flat fields above are already set, but config is added to the list only inside this
      // block. A status-1 response without a "data" object therefore still returns an empty list.
      JSONObject data = json.optJSONObject("data");
      if (data != null) {
        JSONObject filterJson = data.optJSONObject("filter");
        if (filterJson != null) {
          // Filter, frame and effect share one schema: the keys "total_image", "image" and "thumb"
          // map in that order onto the EffectList constructor.
          EffectList filter = new EffectList(
              filterJson.optInt("total_image"),
              filterJson.optString("image"),
              filterJson.optString("thumb")
          );
          config.setFilter(filter);
        }

        JSONObject frameJson = data.optJSONObject("frame");
        if (frameJson != null) {
          EffectList frame = new EffectList(
              frameJson.optInt("total_image"),
              frameJson.optString("image"),
              frameJson.optString("thumb")
          );
          config.setFrame(frame);
        }

        JSONObject effectJson = data.optJSONObject("effect");
        if (effectJson != null) {
          EffectList effect = new EffectList(
              effectJson.optInt("total_image"),
              effectJson.optString("image"),
              effectJson.optString("thumb")
          );
          config.setEffect(effect);
        }

        JSONObject appUpdateJson = data.optJSONObject("app");
        if (appUpdateJson != null) {
          // "rq_ttl" falls back to 600000 when absent, while a missing "version_code" gives 0.
          UpdateInfo appUpdate = new UpdateInfo(
              appUpdateJson.optString("pkg"),
              appUpdateJson.optBoolean("force_update"),
              appUpdateJson.optInt("rq_ttl", 600000),
              appUpdateJson.optInt("version_code"),
              appUpdateJson.optString("title"),
              appUpdateJson.optString("message"),
              appUpdateJson.optString("url")
          );
          config.setAppUpdate(appUpdate);
        }

        JSONObject photoJson = data.optJSONObject("photo");
        if (photoJson != null) {
          PhotoPromo photo = new PhotoPromo(
              photoJson.optInt("status") == 1,
              photoJson.optString("pkg"),
              photoJson.optInt("version_code")
          );
          config.setPhoto(photo);
        }

        JSONObject promoExitJson = data.optJSONObject("promo_exit");
        if (promoExitJson != null) {
          // Both promo objects use the same seven keys in the same constructor order, so a schema
          // change must be made in both places.
          AppItem promo = new AppItem(
              promoExitJson.optString("icon"),
              promoExitJson.optString("title"),
              promoExitJson.optString("sponsored"),
              promoExitJson.optString("body"),
              promoExitJson.optString("cover"),
              promoExitJson.optString("url"),
              promoExitJson.optString("pkg")
          );
          config.setPromoExit(promo);
        }

        JSONObject promoLaunchJson = data.optJSONObject("promo_launch");
        if (promoLaunchJson != null) {
          AppItem promo = new AppItem(
              promoLaunchJson.optString("icon"),
              promoLaunchJson.optString("title"),
              promoLaunchJson.optString("sponsored"),
              promoLaunchJson.optString("body"),
              promoLaunchJson.optString("cover"),
              promoLaunchJson.optString("url"),
              promoLaunchJson.optString("pkg")
          );
          config.setPromoLaunch(promo);
        }

        list.add(config);
      }
    }
    return list;
  }

  /*
    save data to local file
   */
  public void saveConfig(Context context, JSONObject json, String cacheFile) {
    // json must be non-null because toString is called on it directly. The text is written
    // verbatim, so a later loadCached reparses exactly this content.
    AppJsonCache.writeCache(context, json.toString(), cacheFile);
  }
}
