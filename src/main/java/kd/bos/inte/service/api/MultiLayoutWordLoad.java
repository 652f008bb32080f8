/*
 * Answers a bill web API call with the layout words of up to ten forms. For each form number it
 * reads the form metadata and collects one map per supported control, plus one per check box field
 * in the entity metadata read by the same id. doCustomService checks permissions, decodes the
 * number list, calls getFormWordLayout once per number and returns the results in input order.
 * createCommonWordMap supplies shared keys and defaults that each control branch extends or
 * overrides.
 */
package kd.bos.inte.service.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 各个单据的多语言布局词条查询
 */
public class MultiLayoutWordLoad implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(MultiLayoutWordLoad.class);

    private static final String NUMBER = "number";


    /**
     * 查询表单的元数据所有的字段和binding的信息,返回对象
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // Encryption is on when the isEncrypt parameter is absent; any non-null value must be a
        // Boolean.
        boolean isEncrypt = params.get("isEncrypt") == null ? true : (boolean) params.get("isEncrypt");
        try {
            // 限制超管和管理中心管理员
            long currUserId = RequestContext.get().getCurrUserId();
            boolean isSuperUser = CommonUtils.getPermissionServiceHelper().isSuperUser(currUserId);
            boolean isSuperAdmin = CommonUtils.getPermissionServiceHelper().isAdminUser(currUserId, "10");
            if (!isSuperUser && !isSuperAdmin) {
                return ApiResult.fail("-1", "permission error");
            }
            List<String> billList = null;
            // With encryption, the number parameter is a gzip-compressed JSON array of form
            // numbers; without it, the parameter must already be a list of strings.
            if (isEncrypt) {
                billList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get(NUMBER).toString(), "utf-8"), List.class);
            } else {
                billList = (List<String>) params.get(NUMBER);
            }
            // Between one and ten form numbers are accepted. A null list throws, which ends in the
            // generic failure below.
            if (billList.isEmpty() || billList.size() > 10) {
                return ApiResult.fail(ResManager.loadKDString("单据标识参数异常，请检查。", "MultiLayoutWordLoad_0", "bos-mservice-int"));
            }
            List<Object> wordList = new ArrayList<>(9);
            for (String billNumber : billList) {
                wordList.add(getFormWordLayout(billNumber));
            }
            // The reply mirrors the request: compressed JSON text when encrypted, the plain array
            // otherwise.
            return ApiResult.success(isEncrypt ? GzipUtils.compress(SerializationUtils.toJsonString(wordList.toArray()), "utf-8") : wordList.toArray());
        } catch (Exception e) {
            // Any exception from decoding or metadata reading is logged and turned into one
            // localized failure result.
            log.error("调用多语言布局词条接口失败。" + e.getMessage() + "{}", e);
            return ApiResult.fail(ResManager.loadKDString("调用多语言布局词条接口失败。", "MultiLayoutWordLoad_1", "bos-mservice-int"));
        }
    }


    /**
     * 查询表单的元数据所有的字段和binding的信息
     */
    private static Map getFormWordLayout(String billNumber) {
        Map<String, Object> billWordMap = new HashMap<>(9);
        billWordMap.put(NUMBER, billNumber);

        List wordList = new ArrayList<>(9);
        // This id is reused below to read the entity metadata as well.
        String id = MetadataDao.getIdByNumber(billNumber, MetaCategory.Form);
        AbstractMetadata formMetaData = MetadataDao.readMeta(id, MetaCategory.Form);

        billWordMap.put("modelType", formMetaData.getModelType());
        // Print metadata returns only its number, modelType and an empty words list.
        if (formMetaData instanceof PrintMetadata) {
            billWordMap.put("words", wordList);
            return billWordMap;
        }

        // 遍历字段
        for (ControlAp item : ((FormMetadata) formMetaData).getItems()) {
            // BillFormAp is matched by instanceof, while the other branches compare exact classes.
            // Subclasses of FieldAp, ButtonAp, LabelAp and the bar item types are therefore
            // skipped.
            if (item instanceof BillFormAp) {
                BillFormAp basedata = (BillFormAp) item;
                if (basedata.getListMeta() != null) {
                    // 如果表单是基础资料，获取列表工具栏词条
                    handleBasedataFormAp(wordList, basedata.getListMeta().getItems());
                }
            } else if (item.getClass().equals(FieldAp.class)) {
                // Field values overwrite the defaults from createCommonWordMap, so whatever the
                // field returns for label direction, including null, replaces the empty default.
                Map<String, Object> map = createCommonWordMap(item);
                FieldAp field = (FieldAp) item;
                map.put("direction", field.getLabelDirection());
                map.put("labelWidth", field.getLabelWidth());
                map.put("showTitle", field.isShowTitle());
                map.put("fullLine", field.isFullLine());
                map.put("type", "FieldAp");

                // 报表特殊处理：正常未设置默认为h
                if (formMetaData.getModelType().contains("Report")) {
                    // For a model type containing Report, a null direction becomes h, so report
                    // fields never return null there.
                    if (map.get("direction") == null) {
                        map.put("direction", "h");
                    }
                }
                wordList.add(map);
            } else if (item.getClass().equals(ButtonAp.class)) {
                Map map = createCommonWordMap(item);
                map.put("type", "ButtonAp");
                wordList.add(map);
            } else if (item.getClass().equals(LabelAp.class)) {
                Map map = createCommonWordMap(item);
                map.put("type", "LabelAp");
                wordList.add(map);
            } else if (item.getClass().equals(BarItemAp.class)) {
                Map map = createCommonWordMap(item);
                map.put("type", "BarItemAp");
                wordList.add(map);
            } else if (item.getClass().equals(AdvConBarItemAp.class)) {
                Map map = createCommonWordMap(item);
                map.put("type", "AdvConBarItemAp");
                wordList.add(map);
            }
        }

        // 实体元数据中的复选框字段
        EntityMetadata entityMetaData = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        // Only fields whose class is exactly CheckBoxField are added, tagged with metaType entity
        // instead of form.
        if (entityMetaData != null) {
            for (EntityItem entity : entityMetaData.getItems()) {
                if (entity.getClass().equals(CheckBoxField.class)) {
                    CheckBoxField checkBoxField = (CheckBoxField) entity;
                    Map<String, Object> map = new HashMap<>(9);
                    map.put("key", checkBoxField.getKey());
                    map.put("name", checkBoxField.getName());
                    // 查询到多语言字段需要增加.name
                    map.put("id", checkBoxField.getId() + ".Name");
                    map.put("showStyle", checkBoxField.getShowStyle());
                    map.put("type", "CheckBoxField");
                    map.put("metaType", "entity");
                    wordList.add(map);
                }
            }
        }

        // 词条集合
        billWordMap.put("words", wordList);
        return billWordMap;
    }


    /**
     * 获取词条= 基础资料表单的工具栏
     */
    private static void handleBasedataFormAp(List wordList, List<ControlAp<?>> items) {
        // Only exact BarItemAp items of the list metadata become words; other list controls are
        // ignored.
        for (ControlAp item : items) {
            if (item.getClass().equals(BarItemAp.class)) {
                Map map = createCommonWordMap(item);
                map.put("type", "BarItemAp");
                wordList.add(map);
            }
        }
    }

    /**
     * Builds the keys every form word shares: layout defaults first, then the control's
     * visibility, width, hidden flag, key, name, id and text-wrap setting.
     */
    private static Map<String, Object> createCommonWordMap(ControlAp item) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("metaType", "form");
        // Only the FieldAp branch overwrites these four defaults. Buttons, labels and bar items
        // return them unchanged, for example direction empty and showTitle true.
        map.put("direction", "");
        map.put("labelWidth", null);
        map.put("showTitle", Boolean.TRUE);
        map.put("fullLine", Boolean.FALSE);

        map.put("visible", item.getVisible());
        map.put("width", item.getWidth());
        map.put("hidden", item.isHidden());
        map.put("key", item.getKey());
        map.put("name", item.getName());
        // 查询到多语言字段需要增加.name
        map.put("id", item.getId() + ".Name");
        map.put("autoTextWrap", item.isAutoTextWrap());

        return map;
    }


}
