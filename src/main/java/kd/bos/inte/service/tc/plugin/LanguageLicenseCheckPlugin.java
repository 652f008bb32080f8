/*
 * Runs as an upgrade hook after a language SQL script executes. It reads a language code from the
 * script file name and looks that language up. It enables the language when its only build product
 * type is cosmic, when the license mode type is 2 or 4, or when a matching license is held.
 * Enabling writes or updates the inte_enabledlanguage record, marks the language enabled in
 * t_int_language, reports the install and clears language caches. On the license branch it also
 * rebuilds a scheduled job and monthly plan that run LanguageLicenseCheckTask, and dispatches that
 * job once at once.
 */
package kd.bos.inte.service.tc.plugin;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.government.featureopration.FeatureOperationData;
import kd.bos.government.featureopration.FeatureOperationDataCollector;
import kd.bos.government.featureopration.KafkaCollectorImpl;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 已购买的语言自动启用且同步状态到新表
 */
public class LanguageLicenseCheckPlugin implements IUpgradeService {

    /**
     * A language whose only build product type is this value is enabled with no license check. It
     * is compared against lowercased fproducttype values.
     */
    public static final String COSMIC = "cosmic";
    private Log LOGGER = LogFactory.getLog(LanguageLicenseCheckPlugin.class);

    /**
     * Keys shared by languageMap and the inte_enabledlanguage record, so values read from
     * t_int_language are copied across under the same names.
     */
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String ABBRCODE = "abbrcode";
    public static final String ENABLEDMULTILANG = "enabledmultilang";
    public static final String ISDEFAULT = "isdefault";
    public static final String MASTERID = "masterid";
    /**
     * Only a record with this flag false is updated in enableLanguage.
     */
    private static final String ENABLEDLANG = "enabledlang";
    // 一个月的最后一天是28号
    public static final int MAX_DATE = 28;
    /**
     * Field read from the sch_schedule record. A false value makes createPlan replace the existing
     * plan.
     */
    public static final String STATUS = "status";

    /**
     * Matches script names for the listed locales and captures the whole locale, underscore
     * included; for example a name ending _fr_FR.sql gives fr_FR.
     */
    private final Pattern pattern_split = Pattern.compile(".*trans_languagelicensecheck.*_(zh_CN|en_US|zh_TW|vi_VN|th_TH|ja_JP|id_ID|ar_001|es_419|ms_MY|pt_BR|ru_RU|fr_FR).sql");
    /**
     * Fallback for other names. Because the leading .* is greedy, it captures only the letters
     * after the last underscore before the extension.
     */
    private final Pattern pattern = Pattern.compile(".*trans_languagelicensecheck.*_([a-z|A-Z]+).sql");
    private static final String INTE_ENABLEDLANGUAGE = "inte_enabledlanguage";
    private static final String INTE_LANGUAGE = "inte_language";
    public static final String SCH_JOB = "sch_job";
    /**
     * Static, so all plugin instances in the JVM share it and upgrade callbacks run one at a time.
     */
    private static final Object lockObj = new Object();

    private FeatureOperationDataCollector reporter = new KafkaCollectorImpl();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        Map<String, Object> resultMap = new HashMap<>(4);

        String log = "LanguageLicenseCheck Upgrade SUCCESS!";
        LOGGER.info("LanguageLicenseCheckPlugin sqlFileName=" + LanguageLicenseCheckPlugin.validLog(sqlFileName));
        // The lock covers matching, enabling, job rebuilding and cache clearing, so two scripts
        // never do these at the same time.
        synchronized (lockObj) {
            try {
                String lang;
                // The fixed locale list is tried first, and the looser pattern only when it fails.
                // A name matching neither skips enabling but still clears the cache below.
                Matcher matcher = pattern_split.matcher(sqlFileName);
                boolean res = matcher.matches();
                if (res) {
                    lang = matcher.group(1);
                    checkAndEnableLang(lang);
                } else {
                    matcher = pattern.matcher(sqlFileName);
                    res = matcher.matches();
                    if (res) {
                        lang = matcher.group(1);
                        checkAndEnableLang(lang);
                    }
                }


                PromptWordCacheNew promptWordCacheNew = new PromptWordCacheNew();
                // Cleared on every call, matched or not, so prompt words are reloaded after any
                // language script.
                promptWordCacheNew.removeAll();

                resultMap.put("success", Boolean.TRUE);
                resultMap.put("log", log);
                resultMap.put("info", log);
            } catch (Throwable e) {
                resultMap.put("success", Boolean.FALSE);
                resultMap.put("log", "LanguageLicenseCheck update faild :" + e.getMessage());
                resultMap.put("info", "LanguageLicenseCheck update faild :" + e.getMessage());
                throw e;
            }
        }
        return new UpgradeResult(resultMap);
    }

    public void checkAndEnableLang(String lang) {
        String langSql = "select fid,fnumber,fname,fabbrcode from t_int_language where fnumber = ?";
        Map<String, Object> languageMap = new HashMap<>(16);
        // If several rows share the number, the last row's values win. No row leaves the map
        // empty, and nothing further happens.
        DB.query(DBRoute.base, langSql, new Object[]{lang}, rs -> {
            while (rs.next()) {
                languageMap.put(NAME, rs.getString("fname"));
                languageMap.put(ABBRCODE, rs.getString("fabbrcode"));
                languageMap.put(ID, rs.getLong("fid"));
                languageMap.put(NUMBER, rs.getString("fnumber"));
            }
            return null;
        });
        if (!languageMap.isEmpty()) {
            Object languageId = languageMap.get(ID);
            String sql = "select fid, fversion, fproducttype from t_int_language_build where fid = ?";
            @SuppressWarnings("unchecked")
            Set<String> productType = (Set<String>) DB.query(DBRoute.basedata, sql, new Object[]{languageId}, resultSet -> {
                Set<String> set = new HashSet<>(16);
                while (resultSet.next()) {
                    set.add(resultSet.getString("fproducttype").toLowerCase());
                }
                return set;
            });
            ILicenseService licenseService = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
            int modelType = licenseService.getModeType();
            // 仅cosmic产品的或者模式类型为2、4的直接启用
            if (productType.size() == 1 && productType.contains(COSMIC)) {
                enableLanguage(languageMap);
            } else if (modelType == 2 || modelType == 4) {
                enableLanguage(languageMap);
            } else {
                //检查各个版本
                String licenseNumber = "LANG_" + (lang.replace("_", "")).toUpperCase();
                LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkPerformGroup(licenseNumber);
                if (licenseCheckResult.getHasLicense()) {
                    enableLanguage(languageMap);
                }
                // The job is rebuilt whether or not the license was found, so the scheduled task
                // exists in both cases.
                createJob();
            }
        }
    }

    public void createJob() {
        JobDispatcherProxy proxy = new JobDispatcherProxy();
        // getJobId must run first because the plan needs the new job id. Dispatch then runs the
        // job once now, in addition to the monthly schedule.
        String jobId = this.getJobId(proxy);
        // 设置定时器和定时任务
        createPlan(jobId, proxy);
        // 执行一次
        proxy.dispatch(jobId);
    }

    /**
     * 先启用该语言，只且需要同步到新表
     *
     * @param languageMap 指代语言
     */
    private void enableLanguage(Map<String, Object> languageMap) {
        // The lookup is by the language id, which also becomes the record id and master id when no
        // record exists.
        DynamicObject enabledLanguage = BusinessDataServiceHelper.loadSingle(INTE_ENABLEDLANGUAGE, "enabledlang,enabledmultilang",
                new QFilter[]{new QFilter(ID, "=", languageMap.get(ID))});
        // 为null的情况，新语言
        if (enabledLanguage == null) {
            MainEntityType buildLogType = EntityMetadataCache.getDataEntityType(INTE_ENABLEDLANGUAGE);
            enabledLanguage = new DynamicObject(buildLogType);
            enabledLanguage.set(ID, languageMap.get(ID));
            enabledLanguage.set(MASTERID, languageMap.get(ID));
            enabledLanguage.set(NUMBER, languageMap.get(NUMBER));
            enabledLanguage.set(NAME, languageMap.get(NAME));
            enabledLanguage.set(ABBRCODE, languageMap.get(ABBRCODE));
            enabledLanguage.set(ENABLEDLANG, Boolean.TRUE);
            enabledLanguage.set(ISDEFAULT, Boolean.FALSE);
            enabledLanguage.set(ENABLEDMULTILANG, Boolean.TRUE);
            SaveServiceHelper.save(new DynamicObject[]{enabledLanguage});

        } else if (!enabledLanguage.getBoolean(ENABLEDLANG)) {
            enabledLanguage.set(ENABLEDLANG, Boolean.TRUE);
            enabledLanguage.set(ENABLEDMULTILANG, Boolean.TRUE);
            SaveServiceHelper.update(new DynamicObject[]{enabledLanguage});
        }
        // 把语言同步到老的已启用语言表，保持一致性
        tryEnableInteLanguage(languageMap);
        // Clears the enabled-language cache, the account's all-languages local entry and the
        // account default language, so the newly enabled language is seen.
        InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
        inteCacheMrgNew.clearEnabledLangCache();
        LocalCacheUtils.remove(RequestContext.get().getAccountId() + "alllangues");
        PromptWordCacheNew.removeAccountDefaultLang();

    }

    private void tryEnableInteLanguage(Map<String, Object> languageMap) {
        // Failures here are only logged. An error updating the legacy table or reporting the
        // install therefore does not undo or fail the enabling already saved.
        try {
            if (languageMap.get(NUMBER) != null) {
                DB.execute(DBRoute.base, "update t_int_language set fenable = '1' where fnumber = ? ", new Object[]{languageMap.get(NUMBER)});
            }
            // Runs even when NUMBER is null, and then the reported value is the text null.
            recordInstall(languageMap);
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    private String getJobId(JobDispatcherProxy proxy) {
        String jobNumber = "trans_tc_checkLanguageLicenseTask";
        // No fields are selected, since only the id of an existing job is used.
        DynamicObject job = BusinessDataServiceHelper.loadSingle(SCH_JOB, "", new QFilter[]{new QFilter("number", "=", jobNumber)});
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("bos");
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setName("CheckLanguageLicenseTask");
        jobInfo.setNumber("trans_tc_checkLanguageLicenseTask");
        jobInfo.setTaskClassname("kd.bos.inte.service.tc.task.LanguageLicenseCheckTask");
        jobInfo.setEnable(true);
        // An existing job is deleted and recreated with its old id set on jobInfo, so repeated
        // upgrades do not leave duplicate jobs. The id returned by createJob is what the plan
        // uses.
        if (job != null) {
            String jobId = job.getString("id");
            jobInfo.setId(jobId);
            proxy.deleteJob(jobId);
        }

        return proxy.createJob(jobInfo);
    }

    public static void createPlan(String jobId, JobDispatcherProxy proxy) {
        createPlan(jobId, proxy, null);
    }

    public static void createPlan(String jobId, JobDispatcherProxy proxy, String day) {
        // With a null or empty day, the current day of the month is used. The plan is then only
        // created when missing, or replaced when its status is false.
        String planNumber = "trans_tc_checkLanguageLicensePlan";
        DynamicObject plan = BusinessDataServiceHelper.loadSingle("sch_schedule", STATUS,
                new QFilter[]{new QFilter("number", "=", planNumber)});
        PlanInfo planInfo = new PlanInfo();
        planInfo.setJobId(jobId);
        Date now = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("d");
        // Example: called on the 30th with no day gives 30, which exceeds MAX_DATE and becomes 1.
        // The cron is then 0 0 1 1 * ?, meaning 01:00 on the 1st of each month. A non-numeric day
        // makes parseInt throw.
        String date = StringUtils.isEmpty(day) ? sf.format(now) : day;
        // 一个月的最后一天是28号，大于28当作下个月1号
        if (Integer.parseInt(date) > MAX_DATE) {
            date = "1";
        }
        // 每月指定日期凌晨1点执行
        String cron = String.format("0 0 1 %s * ?", date);
        planInfo.setName("CheckLanguageLicensePlan");
        planInfo.setNumber(planNumber);
        // The plan starts one minute from now and ends ten years from now.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(now);
        startCalendar.add(Calendar.MINUTE, 1);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(now);
        endCalendar.add(Calendar.YEAR, 10);
        planInfo.setStartTime(startCalendar);
        planInfo.setEndTime(endCalendar);
        planInfo.setCronExpression(cron);
        planInfo.setDaysExp(date);
        planInfo.setEnable(true);
        if (plan == null) {
            proxy.createPlan(planInfo);
        } else if (!plan.getBoolean(STATUS) || StringUtils.isNotEmpty(day)) {
            proxy.deletePlan(plan.getString("id"));
            proxy.createPlan(planInfo);
        }
    }

    public static String validLog(String logs) {
        List<String> list = new ArrayList<>();
        list.add("%0a");
        list.add("%0b");
        list.add("%0c");
        list.add("%0d");
        list.add("%7f");
        list.add("%08");
        list.add("%0A");
        list.add("%0D");
        list.add("\r");
        list.add("\n");
        // NFKC runs before stripping, so compatibility forms are folded first. Then
        // percent-encoded control codes (including uppercase %0A and %0D) and raw CR and LF are
        // removed, keeping the value on one log line.
        String normalize = Normalizer.normalize(logs, Normalizer.Form.NFKC);
        for (String str : list) {
            normalize = normalize.replace(str, "");
        }
        return normalize;
    }

    private void recordInstall(Map<String, Object> languageMap) {
        //打点：完成安装或升级语言包
        reporter.record(new FeatureOperationData("FB-20251202-0024",
                String.valueOf(languageMap.get(NUMBER))));
    }
}
