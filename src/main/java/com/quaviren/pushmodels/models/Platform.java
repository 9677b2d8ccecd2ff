package com.quaviren.pushmodels.models;

/**
 * An online platform where the model can post a review: its name, logo address, the review page
 * address and whether the agency has it enabled.
 */
public class Platform {

    private String name;
    private String logo;
    private String url;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
