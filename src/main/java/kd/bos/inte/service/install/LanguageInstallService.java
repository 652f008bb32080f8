// Records a language pack's install result on t_int_language: status (InstallStatusEnum value), message, time.
package kd.bos.inte.service.install;

import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.service.install.model.InstallResult;
import kd.bos.inte.service.install.model.InstallStatusEnum;

public class LanguageInstallService {

    /**
     * An unknown status code or language fails. enable: when true, a successful install also marks the
     * language enabled (fenable = '1'); the install callback passes false and only records the result.
     */
    public void updateStatus(InstallResult result, boolean enable) {
        InstallStatusEnum status = InstallStatusEnum.getByCode(result.getStatus());
        if (status == null) {
            throw new IllegalArgumentException("unknown install status: " + result.getStatus());
        }
        Boolean known = DB.query(DBRoute.base, "select fid from t_int_language where fnumber = ?",
                new Object[]{result.getLang()}, rs -> rs.next());
        if (!known) {
            throw new IllegalArgumentException("unknown language: " + result.getLang());
        }
        Date time = result.getInstallTime() == null ? new Date() : result.getInstallTime();
        DB.execute(DBRoute.base, "update t_int_language set finstallstatus = ?, finstallmsg = ?, finstalltime = ?"
                + (enable && status == InstallStatusEnum.SUCCESS ? ", fenable = '1'" : "") + " where fnumber = ?",
                new Object[]{status.getValue(), result.getMessage(), time, result.getLang()});
    }
}
