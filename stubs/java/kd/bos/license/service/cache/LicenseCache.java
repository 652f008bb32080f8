// Stand-in for the platform class kd.bos.license.service.cache.LicenseCache: licence data by group. The licence
// stand-in always refuses, so no group has an expiry date.
package kd.bos.license.service.cache;

import java.util.Date;

public final class LicenseCache {
    private LicenseCache() {
    }

    public static Date getExpireDateByGroup(Long groupId) {
        return null;
    }
}
