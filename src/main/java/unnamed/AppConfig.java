/*
 * Holds one server configuration: plain settings such as base URL, TTLs, cache level, splash ad
 * value, promo app texts and feature flags, plus nested objects for app update, three effect
 * lists, two promo items and the photo promo. AppConfigLoader.parseConfig fills it through the
 * setters. Any field whose setter is never called keeps its Java default (null, 0 or false). For
 * the nested objects, that happens whenever the matching JSON object is absent, so readers of
 * those getters must handle null.
 */
package unnamed;

/**
 * Application Config
 */
public class AppConfig {
  private String baseUrl;
  /**
   * The loader stores 1800000 here when "promo_ttl" is missing, so this is rarely 0 for a parsed
   * config.
   */
  private int promoTtl;
  /**
   * Written by setCacheLevel and read back only through getCacheExpiry, with no conversion between
   * the two.
   */
  private int cacheLevel;
  private int personalized;
  private String headerImage;
  private boolean eea;
  /**
   * The loader supplies 10 when "splash_ad" is missing from the response.
   */
  private int splashAd;
  private boolean promoAppEnabled;
  private String promoAppTitle;
  private String promoAppBody;
  private String promoAppImage;
  private String promoAppPkg;
  private boolean videoEffect;
  private boolean photoExitDisabled;

  /**
   * Null when the response's "data" object has no "app" object; the same holds for each nested
   * field below and its own key.
   */
  private UpdateInfo appUpdate;
  private EffectList frame;
  private EffectList filter;
  private EffectList effect;
  private AppItem promoExit;
  private AppItem promoLaunch;
  private PhotoPromo photo;

  public void setPhotoExitDisabled(boolean disabled) {
    photoExitDisabled = disabled;
  }

  public boolean isPhotoExitDisabled() {
    return photoExitDisabled;
  }

  public void setVideoEffectEnabled(boolean enable) {
    videoEffect = enable;
  }

  public boolean isVideoEffectEnabled() {
    return videoEffect;
  }

  public boolean isPromoAppEnabled() {
    return promoAppEnabled;
  }

  public void setPromoAppEnabled(boolean enabled) {
    promoAppEnabled = enabled;
  }

  public String getPromoAppTitle() {
    return promoAppTitle;
  }

  public void setPromoAppTitle(String promoAppTitle) {
    this.promoAppTitle = promoAppTitle;
  }

  public String getPromoAppBody() {
    return promoAppBody;
  }

  public void setPromoAppBody(String promoAppBody) {
    this.promoAppBody = promoAppBody;
  }

  public String getPromoAppImage() {
    return promoAppImage;
  }

  public void setPromoAppImage(String promoAppImage) {
    this.promoAppImage = promoAppImage;
  }

  public String getPromoAppPkg() {
    return promoAppPkg;
  }

  public void setPromoAppPkg(String promoAppPkg) {
    this.promoAppPkg = promoAppPkg;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setCacheLevel(int cacheLevel) {
    this.cacheLevel = cacheLevel;
  }

  /**
   * Returns cacheLevel unchanged, so the value is exactly the server's "cache_level" integer, or 0
   * when that key was absent.
   */
  public int getCacheExpiry() {
    return cacheLevel;
  }

  public void setPromoTtl(int promoTtl) {
    this.promoTtl = promoTtl;
  }

  public int getPromoTtl() {
    return promoTtl;
  }

  public void setHeaderImage(String headerImage) {
    this.headerImage = headerImage;
  }

  public String getHeaderImage() {
    return headerImage;
  }

  public void setEeaEnabled(boolean eea) {
    this.eea = eea;
  }

  public void setSplashAd(int splashAd) {
    this.splashAd = splashAd;
  }

  public int getSplashAd() {
    return this.splashAd;
  }

  public void setPersonalized(int personalized) {
    this.personalized = personalized;
  }

  public UpdateInfo getAppUpdate() {
    return appUpdate;
  }

  public void setAppUpdate(UpdateInfo appUpdate) {
    this.appUpdate = appUpdate;
  }

  public EffectList getFrame() {
    return frame;
  }

  public void setFrame(EffectList frame) {
    this.frame = frame;
  }

  public EffectList getFilter() {
    return filter;
  }

  public void setFilter(EffectList filter) {
    this.filter = filter;
  }

  public void setEffect(EffectList effect) {
    this.effect = effect;
  }

  public EffectList getEffect() {
    return effect;
  }

  public AppItem getPromoExit() {
    return promoExit;
  }

  public void setPromoExit(AppItem promoExit) {
    this.promoExit = promoExit;
  }

  public AppItem getPromoLaunch() {
    return promoLaunch;
  }

  public void setPromoLaunch(AppItem promoLaunch) {
    this.promoLaunch = promoLaunch;
  }

  public void setPhoto(PhotoPromo photo) {
    this.photo = photo;
  }

  public PhotoPromo getPhoto() {
    return photo;
  }
}
