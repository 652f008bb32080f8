// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: user roles read from the user's bos_user entity (issuperuser, admintype).
package kd.bos.servicehelper.permission;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }

    public static boolean isAdminUser(long userId, String adminType) {
        DynamicObject user = Store.find("bos_user", userId);
        return user != null && adminType.equals(user.getString("admintype"));
    }
}
