// Stand-in for the platform class kd.bos.devportal.api.DesignAppQueryParams: which design-time apps to list.
package kd.bos.devportal.api;

public class DesignAppQueryParams {
    private boolean includeBlackList;
    private boolean onlyActive;
    private boolean onlyVisible;
    private boolean onlyOriginal;
    private String cloudId;

    public boolean isIncludeBlackList() {
        return includeBlackList;
    }

    public void setIncludeBlackList(boolean includeBlackList) {
        this.includeBlackList = includeBlackList;
    }

    public boolean isOnlyActive() {
        return onlyActive;
    }

    public void setOnlyActive(boolean onlyActive) {
        this.onlyActive = onlyActive;
    }

    public boolean isOnlyVisible() {
        return onlyVisible;
    }

    public void setOnlyVisible(boolean onlyVisible) {
        this.onlyVisible = onlyVisible;
    }

    public boolean isOnlyOriginal() {
        return onlyOriginal;
    }

    public void setOnlyOriginal(boolean onlyOriginal) {
        this.onlyOriginal = onlyOriginal;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
}
