// Stand-in for the platform class kd.bos.license.api.LicenseCheckResult: the result of a licence-group check.
// The licence stand-in always refuses, so no group is held.
package kd.bos.license.api;

public class LicenseCheckResult {
    public boolean getHasLicense() {
        return false;
    }
}
