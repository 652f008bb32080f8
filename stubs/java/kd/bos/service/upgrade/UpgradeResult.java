// Stand-in for the platform class kd.bos.service.upgrade.UpgradeResult: the outcome map of an upgrade hook (success, log, info/errorInfo).
package kd.bos.service.upgrade;

import java.util.Map;

public class UpgradeResult {
    private final Map<String, Object> result;

    public UpgradeResult(Map<String, Object> result) {
        this.result = result;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
