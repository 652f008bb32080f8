// Stand-in for the platform class kd.bos.license.api.ILicenseService: the licence service; mode types 2 and 4
// have no per-language licence control.
package kd.bos.license.api;

public interface ILicenseService {
    int getModeType();
}
