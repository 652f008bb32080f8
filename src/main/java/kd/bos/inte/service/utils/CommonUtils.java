/*
 * Gives the module one place to get the PermissionServiceHelper instance, looked up by name from
 * PermServiceFactory and cast.
 */
package kd.bos.inte.service.utils;

import kd.bos.permission.factory.PermServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CommonUtils {

    /**
     * 获取PermissionServiceHelper
     */
    public static PermissionServiceHelper getPermissionServiceHelper() {
        return (PermissionServiceHelper) PermServiceFactory.getService("PermissionServiceHelper");
    }



}
