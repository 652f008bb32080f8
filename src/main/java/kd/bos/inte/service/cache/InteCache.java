/*
 * The time-zone object cache kept in step with InteCacheMrgNew. As that one keeps nothing, neither does this:
 * the time zones are read from the entity store each time.
 */
package kd.bos.inte.service.cache;

import kd.bos.dataentity.entity.DynamicObject;

public class InteCache {

    public static void updateUserTimezoneCache(Long userId, DynamicObject timezone) {
        // not cached
    }

    public static void updateOrgTimezoneCache(Long orgId, DynamicObject timezone) {
        // not cached
    }
}
