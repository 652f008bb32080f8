// Stand-in for the platform class kd.bos.servicehelper.license.LicenseServiceHelper: the licence stand-in always refuses (no licensed product, no group held).
package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static List<Map<String, String>> getProductInfos() {
        return new ArrayList<>();
    }

    public static LicenseCheckResult checkPerformGroup(String licenseGroupNumber) {
        return new LicenseCheckResult();
    }
}
