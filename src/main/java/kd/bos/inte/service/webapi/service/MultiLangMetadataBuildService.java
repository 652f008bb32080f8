/*
 * Builds deployable multi-language files for a list of form numbers, one pool task per number.
 * Each task resolves the form id and reads the form metadata, plus its entity metadata when there
 * is one. It converts both into design metas, asks MetadataDao for the deploy files, and keeps
 * only files whose second dot-separated name segment is a requested language. For third-party ISV
 * forms the language list is widened with "_J" variants, and whether ref JSON resources are kept
 * depends on the ISV and a system property. Every entry from every task is flattened into one list
 * in submission order.
 */
package kd.bos.inte.service.webapi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBaseResult;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildParam;
import kd.bos.inte.service.webapi.model.MultiLangMetadataBuildResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;

public class MultiLangMetadataBuildService {

    private static final Log log = LogFactory.getLog(MultiLangMetadataBuildService.class);

    // 获取多语言文件
    public static List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>> getMultiLangFile(MultiLangMetadataBuildParam params) {
        // 从参数中获取元数据编号、语言列表和源语言
        List<String> numbers = params.getNumbers();
        List<String> langs = params.getLangs();
        String slang = params.getSourceLang();

        // 任务结果列表，可以用于获取任务执行的结果
        List<Future<List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>>>> futureList = new ArrayList<>(numbers.size());
        // Sized by number count as a hint only; each number can add zero, one or several entries.
        List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>> results = new ArrayList<>(numbers.size());

        // 遍历所有的元数据编号
        for (String number : numbers) {
            // 提交任务到线程池并添加任务结果到任务列表
            futureList.add(MultiLangMetadataBuildServiceThreadPool.executorService.submit(() -> {
                // 创建一个结果列表
                List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>> metadataResults = new ArrayList<>();
                // Any exception in this task, from lookup or from building, becomes a single
                // failure entry for the number, so the future itself seldom fails. The file filter
                // below splits on dots: "a.b.c" gives ["a","b","c"] and is kept only if "b" is in
                // taskLangs, including any "_J" entries added for third-party forms; names with
                // fewer than three segments are dropped.
                try{
                    // 每个任务使用独立的语言列表副本，避免并发任务互相修改
                    List<String> taskLangs = langs == null ? null : new ArrayList<>(langs);
                    // 根据元数据编号获取元数据ID
                    String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
                    // 获取部署文件
                    List<DeployFile> deployFiles = getDeployFile(taskLangs, slang, id);
                    // 遍历部署文件
                    for (DeployFile file : deployFiles) {
                        // 分割文件名
                        String[] name = file.getFileName().split("\\.");
                        // 判断文件名是否符合要求,过滤非多语文件
                        if(name.length> 2 && taskLangs.contains(name[1])){
                            // 创建一个结果对象
                            MultiLangMetadataBaseResult<MultiLangMetadataBuildResult> baseResult = new MultiLangMetadataBaseResult<>();
                            // 创建一个元数据对象
                            MultiLangMetadataBuildResult metadataResult = new MultiLangMetadataBuildResult();
                            // 设置元数据版本号
                            metadataResult.setVer(Long.valueOf(System.currentTimeMillis()).toString());
                            // 设置元数据文件名
                            metadataResult.setFileName(file.getFileName());
                            // 设置元数据ID
                            metadataResult.setId(id);
                            // 设置元数据内容
                            metadataResult.setFileContent(file.getFileContent());
                            // 将元数据对象添加到结果对象中
                            baseResult.setResult(metadataResult);
                            // Each kept file's version is the build time in milliseconds, not a
                            // stored metadata version, so two files built in one call can differ.
                            baseResult.setNumber(number);
                            // 将结果对象添加到结果列表中
                            metadataResults.add(baseResult);
                        }
                    }
                }catch (Exception e){
                    // 创建一个结果对象
                    MultiLangMetadataBaseResult<MultiLangMetadataBuildResult> metadataResult = new MultiLangMetadataBaseResult<>();
                    // 设置状态为失败
                    metadataResult.setStatus(false);
                    // 设置元数据编号
                    metadataResult.setNumber(number);
                    // 设置异常信息
                    metadataResult.setMessage(e.getMessage());
                    // 将结果对象添加到结果列表中
                    metadataResults.add(metadataResult);
                    // 记录异常信息
                    log.error("获取多语言文件失败: " + number, e);
                }
                // 返回结果列表
                return metadataResults;
            }));
        }
        // 遍历执行结果列表，获取每个任务的结果并添加到结果列表中
        futureList.forEach(v -> {
            try {
                // Futures are read in submission order, so entries stay grouped by number in the
                // request's order.
                List<MultiLangMetadataBaseResult<MultiLangMetadataBuildResult>> langMetadataResults = v.get();
                if (CollectionUtils.isNotEmpty(langMetadataResults)) {
                    // Empty lists, from numbers with no matching language file, add nothing, so
                    // such numbers are absent from the response.
                    results.addAll(langMetadataResults);
                }
            } catch (InterruptedException | ExecutionException e) {
                // Reached only if the task fails outside its own catch or the wait is interrupted;
                // that number's entries are then lost.
                log.error("获取多语言文件失败: ", e);
            }
        });
        return results;
    }

    // 填充空值的语言属性
    private static void fillNullLangProperty(List<String> langs, String slang, AbstractMetadata... metas) {
        for (AbstractMetadata meta : metas) {
            if (meta == null) {
                continue;
            }
            String modelType = meta.getModelType();
            MetadataSerializer serializer = new MetadataSerializer(modelType);
            LangWriter writer = new LangWriter(serializer.getBinder(), meta, new ArrayList<>());
            writer.setLoaceValue(langs);
            for (String lang : langs) {
                writer.setNullLoaceValue(lang, slang);
            }
        }
    }

    // 获取部署文件
    private static List<DeployFile> getDeployFile(List<String> langs, String slang, String id) {
        // 从数据库中读取表单元数据
        AbstractMetadata abstractMetadata = MetadataDao.readMeta(id, MetaCategory.Form);
        // Stays null unless the form metadata is a FormMetadata and the id maps to a non-blank
        // entity number; a null here is skipped in getFormDeployFile.
        EntityMetadata entityMetaData = null;
        // 判断表单元数据是否为表单类型，并且有对应的实体编号
        if (abstractMetadata instanceof FormMetadata && StringUtils.isNotBlank(MetadataDao.getEntityNumberById(id))) {
            // 读取实体元数据
            entityMetaData = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        }
        // 如果表单元数据属于第三方ISV，则为每种语言追加带_J后缀的语言
        if (isThirdIsv(abstractMetadata.getIsv())) {
            // This mutates the caller's list: ["x"] becomes ["x","x_J"], which is why each task
            // passes its own copy and why its later file filter also accepts the "_J" names.
            List<String> resList = new ArrayList<>();
            langs.forEach(t -> resList.add(t + "_J"));
            langs.addAll(resList);
        }
        // The form metadata must come first, because getFormDeployFile reads the ISV from index 0.
        return getFormDeployFile(id, abstractMetadata, entityMetaData);
    }

    // 获取部署文件
    private static List<DeployFile> getFormDeployFile(String id, AbstractMetadata... abstractMetadatas) {
        List<Object> designFormMetaLs = new ArrayList<>();
        List<Object> designEntityMetaLs = new ArrayList<>();
        DesignFormMeta designFormMeta = null;
        DesignEntityMeta designEntityMeta = null;
        // Maps locale id to its stored version; used below to set the version on form language
        // metas.
        Map<String, Long> localeVersionMap = MetadataDao.getLocaleVersionMap(id);
        boolean isThirdIsv = isThirdIsv(abstractMetadatas[0].getIsv());
        // Boolean.getBoolean reads a JVM system property and is true only for "true" ignoring
        // case. So ref JSON is removed for non-third-party forms unless that property is enabled,
        // and always kept for third-party ones.
        boolean onlyThirdIsv = !Boolean.getBoolean("bos.metares.isvfilewithrefjson.enable");
        boolean withoutRefJson = onlyThirdIsv && !isThirdIsv ;
        for (AbstractMetadata abstractMetadata : abstractMetadatas) {
            if (abstractMetadata == null) {
                continue;
            }
            MetadataWriter writer = new MetadataWriter(abstractMetadata.getModelType());
            List<AbstractDesignMeta> formDesigners = writer.convertToDesignMeta(abstractMetadata);
            for (AbstractDesignMeta abstractDesignMeta : formDesigners) {
                if (abstractDesignMeta instanceof DesignFormMetaL) {
                    DesignFormMetaL designFormMetaL = (DesignFormMetaL) abstractDesignMeta;
                    // The stored version replaces the converted one only when the locale id is
                    // non-null and its map entry is present and non-zero.
                    if (designFormMetaL.getLocaleId() != null && localeVersionMap.get(designFormMetaL.getLocaleId()) != null && localeVersionMap.get(designFormMetaL.getLocaleId()) != 0) {
                        long version = localeVersionMap.get(designFormMetaL.getLocaleId());
                        designFormMetaL.setVersion(version);
                    }
                    // 非三方也不出ref
                    if (withoutRefJson){
                        // 三方出ref
                        designFormMetaL.setRefJsonRes(null);
                    }
                    designFormMetaLs.add(designFormMetaL);
                } else if (abstractDesignMeta instanceof DesignFormMeta) {
                    // If conversion yields more than one non-language design meta of a kind, the
                    // last one wins.
                    designFormMeta = (DesignFormMeta) abstractDesignMeta;
                } else if (abstractDesignMeta instanceof DesignEntityMetaL) {
                    designEntityMetaLs.add(abstractDesignMeta);
                    if (withoutRefJson){
                        ((DesignEntityMetaL) abstractDesignMeta).setRefJsonRes(null);
                    }
                } else if (abstractDesignMeta instanceof DesignEntityMeta) {
                    designEntityMeta = (DesignEntityMeta) abstractDesignMeta;
                }
            }
        }
        // designEntityMeta is still null here when no entity metadata was read.
        return MetadataDao.getFormDeployFile(designFormMeta, designEntityMeta, designFormMetaLs, designEntityMetaLs);
    }

    // 判断是否为第三方ISV
    private static boolean isThirdIsv(String isv) {
        // 判断isv不为空，且不为"kingdee"和"kdxk"
        return StringUtils.isNotBlank(isv) && !"kingdee".equalsIgnoreCase(isv) && !"kdxk".equalsIgnoreCase(isv);
    }

    private static class MultiLangMetadataBuildServiceThreadPool {

        /**
         * Separate 10-thread pool from the apply and extract services, created on first use of
         * this holder class and shared across requests.
         */
        private static final ExecutorService executorService = ThreadPools.newExecutorService("MultiLangMetadataBuildServiceThreadPool", 10);
    }
}
