package br.com.selvevel.smartradio;

import org.json.JSONObject;

/**
 * A radio station, filled from the attributes of the server's station resource.
 */
public class Emissora {
    public String id;
    public String name;
    public String slogan;
    public String urlAudio;
    public String urlVideo;
    public String urlMetadata;
    public String urlNoticias;
    public boolean hasMetadata;
    public String contentsTabName;
    public String corBotaoPlayStop;

    public String website;
    public String telephone;
    public String contactEmail;
    public String songRequestEmail;
    public String songRequestUrl;
    public String facebookId;
    public String facebookUsername;
    public String whatsApp;
    public String snapchatUsername;
    public String twitterUsername;
    public String instagramUsername;
    public String youtubeUsername;
    public String googlePlusId;

    public String admobBanner;
    public String bannerId;
    public String bannerImage;
    public String bannerUrl;

    public boolean forcesListenerRG;
    public boolean promotionsBeta;

    public String prerollId;
    public String prerollImage;
    public String prerollUrl;
    public String prerollAudio;
    public String prerollVideo;
    public int prerollMinimumTime;
    public boolean prerollCloseAutomatically;
    public boolean prerollPlayed;
    public boolean prerollAppeared;
    public boolean prerollVideoAppeared;

    public Emissora(JSONObject station) {
        id = station.optString("id");
        JSONObject a = station.optJSONObject("attributes");
        if (a == null) a = new JSONObject();
        name = texto(a, "name");
        slogan = texto(a, "slogan");
        urlAudio = texto(a, "audio-url");
        urlVideo = texto(a, "video-url");
        urlMetadata = texto(a, "metadata-url");
        urlNoticias = texto(a, "news-url");
        hasMetadata = a.optBoolean("has-metadata");
        contentsTabName = texto(a, "contents-tab-name");
        corBotaoPlayStop = texto(a, "play-button-color");
        website = texto(a, "website");
        telephone = texto(a, "telephone");
        contactEmail = texto(a, "contact-email");
        songRequestEmail = texto(a, "song-request-email");
        songRequestUrl = texto(a, "song-request-url");
        facebookId = texto(a, "facebook-id");
        facebookUsername = texto(a, "facebook-username");
        whatsApp = texto(a, "whatsapp");
        snapchatUsername = texto(a, "snapchat-username");
        twitterUsername = texto(a, "twitter-username");
        instagramUsername = texto(a, "instagram-username");
        youtubeUsername = texto(a, "youtube-username");
        googlePlusId = texto(a, "googleplus-id");
        admobBanner = texto(a, "admob-banner");
        forcesListenerRG = a.optBoolean("forces-listener-rg");
        promotionsBeta = a.optBoolean("promotions-beta");
        prerollAudio = texto(a, "preroll-audio");
        prerollVideo = texto(a, "preroll-video");
        prerollMinimumTime = a.optInt("preroll-minimum-time");
        prerollCloseAutomatically = a.optBoolean("preroll-close-automatically");
    }

    /** A missing or JSON null attribute is null, not the text "null". */
    private static String texto(JSONObject attributes, String key) {
        return attributes.isNull(key) ? null : attributes.optString(key);
    }

    public boolean shouldPlayAudioPreroll() {
        return !prerollPlayed && !Utilities.isNullOrEmpty(prerollAudio);
    }

    public boolean shouldShowVideoPreroll() {
        return !prerollVideoAppeared && !Utilities.isNullOrEmpty(prerollVideo);
    }
}
