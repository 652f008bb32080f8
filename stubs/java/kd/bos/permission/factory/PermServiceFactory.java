// Stand-in for the platform class kd.bos.permission.factory.PermServiceFactory: permission services by name.
package kd.bos.permission.factory;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermServiceFactory {
    public static Object getService(String serviceName) {
        if ("PermissionServiceHelper".equals(serviceName)) {
            return new PermissionServiceHelper();
        }
        throw new IllegalArgumentException("unknown permission service: " + serviceName);
    }
}
