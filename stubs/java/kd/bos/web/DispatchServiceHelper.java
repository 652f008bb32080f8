// Stand-in for the platform class kd.bos.web.DispatchServiceHelper: the service "MetadataService" ("rebuildByApps") on the bos_devportal_bizapp entities.
package kd.bos.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;

public class DispatchServiceHelper {

    /**
     * "MetadataService"/"rebuildByApps"(flag, appIds): per app id a map whose "failed" list is empty for a known app
     * and names the app otherwise. The stand-in keeps no runtime metadata, so there is nothing more to rebuild.
     */
    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        if (!"MetadataService".equals(serviceName) || !"rebuildByApps".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Object appId : (List<?>) args[1]) {
            List<String> failed = new ArrayList<>();
            if (Store.find("bos_devportal_bizapp", appId) == null) {
                failed.add("unknown app: " + appId);
            }
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("failed", failed);
            result.put(String.valueOf(appId), app);
        }
        return result;
    }
}
