/*
 * Holds one station's settings, read from a JSON object that keeps its "id" at the top level and
 * every other value under "attributes". Text attributes go through texto, so an absent value is
 * null rather than the word "null". The preroll's id, image and URL, the banner fields and the
 * three progress flags are not read here: MainActivity.carregarPreroll fills the first three
 * later. The flags start false, and the two should methods combine them with the preroll URLs to
 * decide what still has to run.
 */
package br.com.selvevel.smartradio;

import org.json.JSONObject;

/**
 * A radio station, filled from the attributes of the server's station resource.
 */
public class Emissora {
    /**
     * optString gives an empty string, not null, when the station has no "id".
     */
    public String id;
    public String name;
    public String slogan;
    public String urlAudio;
    public String urlVideo;
    public String urlMetadata;
    public String urlNoticias;
    /**
     * optBoolean yields false when the attribute is absent.
     */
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

    /**
     * Of the banner values only admobBanner comes from the attributes; bannerId, bannerImage and
     * bannerUrl stay null after construction.
     */
    public String admobBanner;
    public String bannerId;
    public String bannerImage;
    public String bannerUrl;

    public boolean forcesListenerRG;
    public boolean promotionsBeta;

    /**
     * The constructor leaves these three null; MainActivity.carregarPreroll sets them from the
     * monetization response.
     */
    public String prerollId;
    public String prerollImage;
    public String prerollUrl;
    public String prerollAudio;
    public String prerollVideo;
    /**
     * optInt yields 0 when the attribute is absent.
     */
    public int prerollMinimumTime;
    public boolean prerollCloseAutomatically;
    /**
     * Each flag starts false. prerollPlayed gates shouldPlayAudioPreroll, prerollAppeared makes
     * carregarPreroll skip its request, and prerollVideoAppeared gates shouldShowVideoPreroll.
     */
    public boolean prerollPlayed;
    public boolean prerollAppeared;
    public boolean prerollVideoAppeared;

    public Emissora(JSONObject station) {
        id = station.optString("id");
        JSONObject attributes = station.optJSONObject("attributes");
        // An empty object stands in for missing attributes, so every field below falls back to
        // null, false or 0 instead of the constructor throwing.
        if (attributes == null) attributes = new JSONObject();
        name = texto(attributes, "name");
        slogan = texto(attributes, "slogan");
        urlAudio = texto(attributes, "audio-url");
        urlVideo = texto(attributes, "video-url");
        urlMetadata = texto(attributes, "metadata-url");
        urlNoticias = texto(attributes, "news-url");
        hasMetadata = attributes.optBoolean("has-metadata");
        contentsTabName = texto(attributes, "contents-tab-name");
        corBotaoPlayStop = texto(attributes, "play-button-color");
        website = texto(attributes, "website");
        telephone = texto(attributes, "telephone");
        contactEmail = texto(attributes, "contact-email");
        songRequestEmail = texto(attributes, "song-request-email");
        songRequestUrl = texto(attributes, "song-request-url");
        facebookId = texto(attributes, "facebook-id");
        facebookUsername = texto(attributes, "facebook-username");
        whatsApp = texto(attributes, "whatsapp");
        snapchatUsername = texto(attributes, "snapchat-username");
        twitterUsername = texto(attributes, "twitter-username");
        instagramUsername = texto(attributes, "instagram-username");
        youtubeUsername = texto(attributes, "youtube-username");
        googlePlusId = texto(attributes, "googleplus-id");
        admobBanner = texto(attributes, "admob-banner");
        forcesListenerRG = attributes.optBoolean("forces-listener-rg");
        promotionsBeta = attributes.optBoolean("promotions-beta");
        prerollAudio = texto(attributes, "preroll-audio");
        prerollVideo = texto(attributes, "preroll-video");
        prerollMinimumTime = attributes.optInt("preroll-minimum-time");
        prerollCloseAutomatically = attributes.optBoolean("preroll-close-automatically");
    }

    /** A missing or JSON null attribute is null, not the text "null". */
    private static String texto(JSONObject attributes, String key) {
        return attributes.isNull(key) ? null : attributes.optString(key);
    }

    /**
     * True only while the audio preroll has not played and has a URL; for example, prerollAudio ""
     * gives false.
     */
    public boolean shouldPlayAudioPreroll() {
        return !prerollPlayed && !Utilities.isNullOrEmpty(prerollAudio);
    }

    /**
     * True only while the video preroll has not appeared and prerollVideo is non-empty.
     */
    public boolean shouldShowVideoPreroll() {
        return !prerollVideoAppeared && !Utilities.isNullOrEmpty(prerollVideo);
    }
}
