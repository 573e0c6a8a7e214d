package app.makeup.beauty.editor.core.config;

public class AppConfig {
    /** Folder under external storage that the older editor saves into. */
    public static final String SAVE_FOLDER = "MakeupCamera";
    public static final String ADMOB_INTERSTITIAL_ID = "interstitial-placeholder";
    public static final String FACEBOOK_INTERSTITIAL_ID = "interstitial-placeholder";
}
