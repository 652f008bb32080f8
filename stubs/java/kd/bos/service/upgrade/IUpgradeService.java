// Stand-in for the platform class kd.bos.service.upgrade.IUpgradeService: an upgrade hook called after an upgrade SQL script has run.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
