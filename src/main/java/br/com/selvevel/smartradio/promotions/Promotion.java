/*
 * Plain data holder for one promotion: its identifier, name, description, cover image, end date
 * and landing page. Setters store values unchecked, nulls included.
 */
package br.com.selvevel.smartradio.promotions;

public class Promotion {
    private String id;
    private String name;
    private String description;
    private String coverImageUrl;
    /**
     * Kept as the raw string the caller supplies; no date parsing happens here.
     */
    private String endDate;
    private String landingPageUrl;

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

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }
}
