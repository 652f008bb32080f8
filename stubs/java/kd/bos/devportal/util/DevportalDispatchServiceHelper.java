// Stand-in for the platform class kd.bos.devportal.util.DevportalDispatchServiceHelper: the dev-portal service "BizAppService" on the bos_devportal_bizapp entities.
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.api.DesignAppQueryParams;
import kd.bos.orm.query.QFilter;

public class DevportalDispatchServiceHelper {

    /** "BizAppService"/"getDesignAppInfos"(params): the apps that the params select, each as {id, number, name}. */
    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        if (!"BizAppService".equals(serviceName) || !"getDesignAppInfos".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        DesignAppQueryParams params = (DesignAppQueryParams) args[0];
        QFilter filter = new QFilter("cloud", "=", params.getCloudId());
        if (params.isOnlyActive()) {
            filter.and("active", "=", true);
        }
        if (params.isOnlyVisible()) {
            filter.and("visible", "=", true);
        }
        if (params.isOnlyOriginal()) {
            filter.and("inheritpath", "is null", null);
        }
        if (!params.isIncludeBlackList()) {
            filter.and("blacklisted", "!=", true);
        }
        List<Object> apps = new ArrayList<>();
        for (DynamicObject app : Store.query("bos_devportal_bizapp", filter.toArray(), null)) {
            JSONObject info = new JSONObject();
            info.put("id", app.getString("id"));
            info.put("number", app.getString("number"));
            info.put("name", app.getString("name"));
            apps.add(info);
        }
        return apps;
    }
}
