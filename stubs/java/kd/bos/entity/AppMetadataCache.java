// Stand-in for the platform class kd.bos.entity.AppMetadataCache: an app's info, read from its bos_devportal_bizapp entity.
package kd.bos.entity;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class AppMetadataCache {

    /** The app's info, or null for an unknown app. */
    public static AppInfo getAppInfo(String appId) {
        DynamicObject app = Store.find("bos_devportal_bizapp", appId);
        return app == null ? null : new AppInfo(app.getString("cloud"));
    }
}
