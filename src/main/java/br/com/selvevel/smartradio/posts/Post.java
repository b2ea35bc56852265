/*
 * Plain data holder for one post: identity, title, body text, picture, publication date, author
 * and share link, plus optional media addresses for a podcast, a video and a YouTube link. Each
 * field is a string with a plain getter and setter, so values go in and come out as given, null
 * until set.
 */
package br.com.selvevel.smartradio.posts;

public class Post {
    private String id;
    private String title;
    private String content;
    private String urlPicture;
    /**
     * Kept as the raw string; no date parsing or format check happens here.
     */
    private String pubDate;
    private String author;
    private String shareLink;
    /**
     * These three media addresses are independent; any of them may be null, and nothing here
     * chooses between them.
     */
    private String podcastUrl;
    private String videoUrl;
    private String youtubeUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }
}
