// Part of the stand-in for the platform: the ILicenseService registered for ServiceFactory. It always refuses:
// its mode type is 1, the mode with per-language licence control.
package host;

import kd.bos.license.api.ILicenseService;

public class LicenseServiceImpl implements ILicenseService {
    @Override
    public int getModeType() {
        return 1;
    }
}
