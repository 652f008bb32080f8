// Stand-in for the platform class kd.bos.service.metadata.MultiLangMetadataUpdate: writes a form's texts in
// one or more locales into t_meta_formdesign_l and t_meta_entitydesign_l, merged with the stored ones.
package kd.bos.service.metadata;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class MultiLangMetadataUpdate {

    /**
     * params: id (the form number), texts: {locale: {form: {key: text}, entity: {key: text}}} (the shape that
     * MultiLangMetadataLoad gives). Keys that are not the design's number or one of its items are left out.
     */
    @SuppressWarnings("unchecked")
    public ApiResult doCustomService(Map<String, Object> params) {
        String number = (String) params.get("id");
        try (TXHandle tx = TX.required()) {
            try {
                Map<String, Map<String, Map<String, Object>>> texts = (Map<String, Map<String, Map<String, Object>>>) params.get("texts");
                if (texts == null || texts.isEmpty()) {
                    return ApiResult.fail("No texts to apply to " + number);
                }
                String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
                AbstractMetadata form = MetadataDao.readMeta(id, MetaCategory.Form);
                AbstractMetadata entity = MetadataDao.readMeta(id, MetaCategory.Entity);
                long version = System.currentTimeMillis();
                for (Map.Entry<String, Map<String, Map<String, Object>>> locale : texts.entrySet()) {
                    write(form, "t_meta_formdesign_l", locale.getKey(), locale.getValue().get("form"), version);
                    write(entity, "t_meta_entitydesign_l", locale.getKey(), locale.getValue().get("entity"), version);
                }
                return ApiResult.success(null);
            } catch (RuntimeException e) {
                tx.markRollback();
                return ApiResult.fail(e.getMessage());
            }
        }
    }

    private static void write(AbstractMetadata meta, String table, String locale, Map<String, Object> given, long version) {
        if (meta == null || given == null) {
            return;
        }
        String stored = DB.query(DBRoute.meta, "select fdata from " + table + " where fid = ? and flocaleid = ?",
                new Object[]{meta.getId(), locale}, rs -> rs.next() ? rs.getString(1) : null);
        JSONObject texts = stored == null ? new JSONObject(true) : JSON.parseObject(stored);
        for (Object[] text : meta.texts()) {
            if (text[0] != null && given.containsKey(text[0])) {
                texts.put((String) text[0], given.get(text[0]));
            }
        }
        if (stored == null) {
            DB.execute(DBRoute.meta, "insert into " + table + " (fid, fnumber, flocaleid, fversion, fdata) values (?, ?, ?, ?, ?)",
                    new Object[]{meta.getId(), meta.getKey(), locale, version, texts.toJSONString()});
        } else {
            DB.execute(DBRoute.meta, "update " + table + " set fversion = ?, fdata = ? where fid = ? and flocaleid = ?",
                    new Object[]{version, texts.toJSONString(), meta.getId(), locale});
        }
    }
}
