// Stand-in for the platform class kd.bos.servicehelper.devportal.AppMetaServiceHelper: an app's metadata, read from its bos_devportal_bizapp entity.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;

/*
 * The stand-in's apps are bos_devportal_bizapp entities in the entity store. The properties read by this class,
 * AppMetadataCache, DevportalDispatchServiceHelper and DispatchServiceHelper:
 *   id              the app id (a Long, as every stored id)
 *   number, name    the app's number and name (name may be multilingual)
 *   cloud           the id of the app's cloud (text, or a reference read by its id)
 *   mainformnumber  the number of the app's main page form
 *   menus           entry of the app's menus in menu order; each row's formnumber is the form it opens (may be blank)
 *   inheritpath     the apps it inherits from; empty for an original app (the project reads it too)
 *   active, visible, blacklisted   booleans, false when unset
 */
public class AppMetaServiceHelper {

    /** The app's metadata, or null for an unknown app. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean flag) {
        DynamicObject app = Store.find("bos_devportal_bizapp", appId);
        if (app == null) {
            return null;
        }
        List<AppMenuElement> menus = new ArrayList<>();
        app.getDynamicObjectCollection("menus").forEach(menu -> menus.add(new AppMenuElement(menu.getString("formnumber"))));
        return new AppMetadata(app.getString("mainformnumber"), menus);
    }
}
