// Stand-in for the platform class kd.bos.entity.AppInfo: the runtime info of an app (its cloud).
package kd.bos.entity;

public class AppInfo {
    private final String cloudId;

    public AppInfo(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }
}
