// Stand-in for the platform class kd.bos.service.metadata.MultiLangMetadataLoad: gives a form's multilingual
// texts (form and entity names by item key, per locale) from the t_meta_*_l tables.
package kd.bos.service.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class MultiLangMetadataLoad {

    /**
     * params: number, loadDetails (also give the designs' items), ignoreDirtyLocale (leave out a locale whose
     * texts are older than the design). Data: {id: number, modelType, isv, version,
     * texts: {locale: {form: {key: text}, entity: {key: text}}}, items: {form: [...], entity: [...]}}.
     */
    public ApiResult doCustomService(Map<String, Object> params) {
        String number = (String) params.get("number");
        try {
            String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", number);
            boolean ignoreDirty = Boolean.TRUE.equals(params.get("ignoreDirtyLocale"));
            boolean details = Boolean.TRUE.equals(params.get("loadDetails"));
            load(data, "form", "t_meta_formdesign", id, ignoreDirty, details);
            load(data, "entity", "t_meta_entitydesign", id, ignoreDirty, details);
            return ApiResult.success(data);
        } catch (RuntimeException e) {
            return ApiResult.fail(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static void load(Map<String, Object> data, String part, String table, String id, boolean ignoreDirty, boolean details) {
        JSONObject design = DB.query(DBRoute.meta, "select fmodeltype, fisv, fversion, fdata from " + table + " where fid = ?",
                new Object[]{id}, rs -> rs.next() ? new JSONObject().fluentPut("modelType", rs.getString(1))
                        .fluentPut("isv", rs.getString(2)).fluentPut("version", rs.getLong(3)).fluentPut("data", rs.getString(4)) : null);
        if (design == null) {
            return;
        }
        if ("form".equals(part)) {
            data.put("modelType", design.get("modelType"));
            data.put("isv", design.get("isv"));
            data.put("version", design.get("version"));
        }
        Map<String, Map<String, Object>> texts = (Map<String, Map<String, Object>>) data.computeIfAbsent("texts", k -> new TreeMap<>());
        DB.query(DBRoute.meta, "select flocaleid, fdata, fversion from " + table + "_l where fid = ?", new Object[]{id}, rs -> {
            while (rs.next()) {
                if (!ignoreDirty || rs.getLong(3) >= design.getLongValue("version")) {
                    texts.computeIfAbsent(rs.getString(1), k -> new LinkedHashMap<>()).put(part, JSON.parseObject(rs.getString(2)));
                }
            }
            return null;
        });
        if (details) {
            ((Map<String, Object>) data.computeIfAbsent("items", k -> new LinkedHashMap<>()))
                    .put(part, JSON.parseObject(design.getString("data")).getJSONArray("items"));
        }
    }
}
