/*
 * Plain data holder for a podcast listing: its name, description, picture URL and the URL that
 * opens it. Each has a getter and a setter that store values unchecked, nulls included.
 */
package br.com.selvevel.smartradio.podcasts;

public class Podcast {
    private String name;
    private String description;
    private String urlPicture;
    private String urlOpenPodcast;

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

    public String getUrlOpenPodcast() {
        return urlOpenPodcast;
    }

    public void setUrlOpenPodcast(String urlOpenPodcast) {
        this.urlOpenPodcast = urlOpenPodcast;
    }
}
