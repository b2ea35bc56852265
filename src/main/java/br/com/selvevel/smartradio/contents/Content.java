/*
 * Plain data holder for one content item: its identity, display texts, picture URL, the preroll
 * addresses for podcasts and for video, and the native-ad settings. Each field has a getter and a
 * setter that store and return values unchecked, so strings stay null until set and nulls pass
 * through.
 */
package br.com.selvevel.smartradio.contents;

public class Content {
    private String id;
    private String name;
    private String description;
    private String urlPicture;
    /**
     * Both preroll addresses are kept as plain strings, so an empty string and null are stored the
     * same way they arrive.
     */
    private String podcastPreroll;
    private String videoPreroll;
    private String nativeAdId;
    /**
     * Stored as given; nothing here rejects zero or negative intervals, so callers must check them
     * before using this value.
     */
    private int nativeAdInterval;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public String getPodcastPreroll() {
        return podcastPreroll;
    }

    public void setPodcastPreroll(String podcastPreroll) {
        this.podcastPreroll = podcastPreroll;
    }

    public String getVideoPreroll() {
        return videoPreroll;
    }

    public void setVideoPreroll(String videoPreroll) {
        this.videoPreroll = videoPreroll;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public void setNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    public int getNativeAdInterval() {
        return nativeAdInterval;
    }

    public void setNativeAdInterval(int nativeAdInterval) {
        this.nativeAdInterval = nativeAdInterval;
    }
}
