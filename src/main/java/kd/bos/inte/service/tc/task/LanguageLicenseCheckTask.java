/*
 * Disables license-controlled languages that have lost their license and moves this job's schedule
 * ahead of the earliest license expiry. execute loads the distinct language ids from
 * t_int_language_build as inte_enabledlanguage records and passes them to checkLanguageLicense.
 * That method disables unlicensed languages, hands the default flag to the ZH_ID record when
 * needed, saves the changes, clears the language caches and returns the earliest expiry it saw.
 * checkSchedule then uses that date to rewrite the plan of the trans_tc_checkLanguageLicenseTask
 * job.
 */
package kd.bos.inte.service.tc.task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.inte.service.tc.plugin.LanguageLicenseCheckPlugin;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.service.cache.LicenseCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description 语种许可校验
 **/
public class LanguageLicenseCheckTask extends AbstractTask {

    private Log LOGGER = LogFactory.getLog(LanguageLicenseCheckTask.class);

    /**
     * Id of the inte_enabledlanguage record that receives the default flag when a disabled
     * language was the default.
     */
    private static final long ZH_ID = 328738425610159104L;
    /**
     * Enabledlanguage
     */
    private static final String INTE_ENABLEDLANGUAGE = "inte_enabledlanguage";
    public static final String SCH_JOB = "sch_job";
    public static final String NUMBER = "number";
    public static final String ID = "id";
    public static final String ISDEFAULT = "isdefault";
    public static final String LIC_GROUP = "lic_group";

    private static final int INITIAL_CAPACITY = 16;
    private static final String CCS_PRODID = "1I6CUBKTC4GY";
    private static final String COSMIC_PRODID = "1I6COPY94UBO";
    //星座版受许可管控的语种：英文、繁体、越南语、泰语
    private static final Set<String> CONSTELLATION_CONTROL_LANGS = new HashSet<String>() {{
        // These codes are matched exactly against each language's number field, and each becomes a
        // license group number, for example en_US to LANG_ENUS.
        add("en_US");
        add("zh_TW");
        add("vi_VN");
        add("th_TH");
    }};

    /**
     * Looks for CCS_PRODID among the prodid entries of the licensed product list; a null or empty
     * list yields false. isCosmic runs the same test for COSMIC_PRODID.
     */
    private boolean isConstellation() {
        List<Map<String, String>> prodMaps = LicenseServiceHelper.getProductInfos();
        if(prodMaps != null && !prodMaps.isEmpty()){
            return prodMaps.stream().anyMatch(map -> CCS_PRODID.equals(map.get("prodid")));
        }
        return false;
    }

    private boolean isCosmic() {
        List<Map<String, String>> prodMaps = LicenseServiceHelper.getProductInfos();
        if (prodMaps != null && !prodMaps.isEmpty()) {
            return prodMaps.stream().anyMatch(map -> COSMIC_PRODID.equals(map.get("prodid")));
        }
        return false;
    }


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The <> comparison also drops rows whose fproducttype is NULL, and DISTINCT keeps each id
        // once even when it appears in several rows.
        String sql = "SELECT distinct FID FROM t_int_language_build where fproducttype <> 'cosmic'";
        List<Long> languageIds = DB.query(DBRoute.basedata, sql, rs -> {
            List<Long> list = new ArrayList<>(INITIAL_CAPACITY);
            while (rs.next()){
                list.add(rs.getLong("fid"));
            }
            return list;
        });
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INTE_ENABLEDLANGUAGE);
        DynamicObject[] languages = BusinessDataServiceHelper.load(languageIds.toArray(), dataEntityType);
        // The license pass, including its save, finishes before the schedule is changed from the
        // date it returned.
        Date minData = checkLanguageLicense(languages);
        checkSchedule(minData);
    }

    private void checkSchedule(Date minData) {
        LOGGER.info("LanguageLicenseCheckTask minData="+minData);
        String jobNumber = "trans_tc_checkLanguageLicenseTask";
        // The job is looked up by number with an empty selector, and getString(ID) below expects
        // that record to exist.
        DynamicObject job = BusinessDataServiceHelper.loadSingle(SCH_JOB, "",
                new QFilter[] { new QFilter(NUMBER, "=", jobNumber) });
        String jobId = job.getString(ID);
        // A null date leaves the job plan unchanged, for example when no licensed controlled
        // language was found.
        if(minData != null){
            //当前时间+1月
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            current.add(Calendar.MONTH, 1);

            //最早到期时间
            Calendar min = Calendar.getInstance();
            min.setTime(minData);

            // Reschedules only when the earliest expiry falls within one month from now. The new
            // run day is the day of month five days after expiry: an expiry on day 28 of a 30-day
            // month becomes day 3, so "3" is passed to createPlan.
            if(current.after(min)){
                min.add(Calendar.DATE, 5);
                String day = String.valueOf(min.get(Calendar.DAY_OF_MONTH));
                JobDispatcherProxy proxy = new JobDispatcherProxy();
                //改定时任务计划
                LanguageLicenseCheckPlugin.createPlan(jobId, proxy, day);
            }
        }
    }

    private Date checkLanguageLicense(DynamicObject[] languages) {
        boolean changeDefault = false;
        Date minData = null;
        List<DynamicObject> updateList = new ArrayList<>();
        for (DynamicObject language : languages) {
            String number = language.getString("number");
            //检查是否有许可
            ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
            int modelType = licenseService.getModeType();
            // Mode types 2 and 4, or the presence of COSMIC_PRODID, skip every check and leave all
            // languages as they are.
            if (modelType != 2 && modelType != 4 && !isCosmic()) {
                //星座版管控
                if (isConstellation()) {
                    if (CONSTELLATION_CONTROL_LANGS.contains(number)) {
                        // Drops the underscores and upper-cases the code, so zh_TW becomes
                        // LANG_ZHTW.
                        String licenseNumber = "LANG_" + number.replace("_", "").toUpperCase();
                        LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkPerformGroup(licenseNumber);
                        //没有许可权限转为禁用状态
                        if (!licenseCheckResult.getHasLicense()) {
                            LOGGER.info("LanguageLicenseCheckTask HasLicense()=false, licenseNumber:" + licenseNumber);
                            //特殊处理，越南语2025年11月1日前不禁用
                            if ("vi_VN".equals(number)) {
                                LocalDate currentDate = LocalDate.now();
                                LocalDate targetDate = LocalDate.of(2025, 11, 1);
                                boolean isBefore = currentDate.isBefore(targetDate);
                                //2025年11月1号前不能关闭语言
                                if (isBefore) {
                                    continue;
                                }
                            }
                            language.set("enabledlang", false);
                            updateList.add(language);
                            // Clearing the flag here keeps a disabled language from staying the
                            // default; the replacement default is set after the loop.
                            if (language.getBoolean(ISDEFAULT)) {
                                //先改页面默认语言为非默认
                                language.set(ISDEFAULT, false);
                                changeDefault = true;
                            }
                        }else {
                            // 按许可分组编码查询lic_group
                            QFilter groupNumberFilter = new QFilter(NUMBER, "=", licenseNumber);
                            QFilter[] filters = new QFilter[]{groupNumberFilter};
                            // Finds the lic_group id by the same number used for the license
                            // check, then reads that group's expiry from LicenseCache.
                            DynamicObject dynamicObject = QueryServiceHelper.queryOne(LIC_GROUP, ID, filters);
                            Long groupId = dynamicObject.getLong("id");
                            Date date = LicenseCache.getExpireDateByGroup(groupId);
                            // Keeps the earliest expiry: the first date seeds minData and any
                            // earlier one replaces it, so expiries in two months and in three
                            // weeks leave the three-week one.
                            if (minData == null) {
                                minData = date;
                            }
                            if (minData != null && minData.after(date)) {
                                minData = date;
                            }
                        }
                    }
                }
            }
        }

        //转为默认中文
        if (changeDefault) {
            // If the ZH_ID record cannot be loaded, no language is marked default after the save.
            DynamicObject zh = BusinessDataServiceHelper.loadSingle(ZH_ID, INTE_ENABLEDLANGUAGE);
            if (zh != null) {
                zh.set(ISDEFAULT, true);
                updateList.add(zh);
            }
        }
        if(!updateList.isEmpty()){
            // 更新后更新缓存
            SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
            InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
            // 语种
            inteCacheMrgNew.clearEnabledLangCache();
            LocalCacheUtils.remove(RequestContext.get().getAccountId() + "alllangues");
            // 缓存置空
            PromptWordCacheNew.removeAccountDefaultLang();

        }
        return minData;
    }

}
