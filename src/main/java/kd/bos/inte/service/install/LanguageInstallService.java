/*
 * Records a language pack's install result on t_int_language: status (InstallStatusEnum value), message, time.
 */
package kd.bos.inte.service.install;

import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.service.install.model.InstallResult;
import kd.bos.inte.service.install.model.InstallStatusEnum;

public class LanguageInstallService {

    /**
     * An unknown status code fails. The install callback passes enable as false and only records the result.
     */
    public void updateStatus(InstallResult result, boolean enable) {
        InstallStatusEnum status = InstallStatusEnum.getByCode(result.getStatus());
        if (status == null) {
            throw new IllegalArgumentException("unknown install status: " + result.getStatus());
        }
        Date time = result.getInstallTime() == null ? new Date() : result.getInstallTime();
        DB.execute(DBRoute.base, "update t_int_language set finstallstatus = ?, finstallmsg = ?, finstalltime = ? where fnumber = ?",
                new Object[]{status.getValue(), result.getMessage(), time, result.getLang()});
    }
}
