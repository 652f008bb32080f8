// Stand-in for the platform class kd.bos.metadata.dao.MetadataDao: reads form and entity designs with their
// per-locale names from t_meta_formdesign, t_meta_entitydesign and their _l tables (layout in
// schema/platform-meta.sql), and builds the deploy files of a form.
package kd.bos.metadata.dao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;

public class MetadataDao {
    /** The item classes by the "type" of an item in the design JSON. */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();
    private static final ParserConfig CONFIG = new ParserConfig();

    static {
        for (Class<?> type : Arrays.asList(FieldAp.class, ButtonAp.class, LabelAp.class, BarItemAp.class,
                AdvConBarItemAp.class, BillFormAp.class, TextField.class, MuliLangTextField.class, TelephoneField.class,
                EmailField.class, DateTimeField.class, TimeField.class, DateRangeField.class, DecimalField.class,
                CheckBoxField.class)) {
            TYPES.put(type.getSimpleName(), type);
        }
        ObjectDeserializer items = new ObjectDeserializer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                JSONObject item = parser.parseObject();
                Class<?> itemType = TYPES.get(item.getString("type"));
                if (itemType == null) {
                    throw new IllegalArgumentException("Unknown metadata item type: " + item.getString("type"));
                }
                return (T) JSON.parseObject(item.toJSONString(), itemType, CONFIG, Feature.SupportNonPublicField);
            }

            @Override
            public int getFastMatchToken() {
                return JSONToken.LBRACE;
            }
        };
        CONFIG.putDeserializer(ControlAp.class, items);
        CONFIG.putDeserializer(EntityItem.class, items);
    }

    private static String table(MetaCategory category) {
        return category == MetaCategory.Form ? "t_meta_formdesign" : "t_meta_entitydesign";
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        String id = findId(number, category);
        if (id == null) {
            throw new IllegalArgumentException("No " + category + " metadata numbered " + number);
        }
        return id;
    }

    /** The id of the design with that number, or null. */
    public static String findId(String number, MetaCategory category) {
        return DB.query(DBRoute.meta, "select fid from " + table(category) + " where fnumber = ?", new Object[]{number},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    public static String getEntityNumberById(String id) {
        return DB.query(DBRoute.meta, "select fnumber from t_meta_entitydesign where fid = ?", new Object[]{id},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    public static Map<String, Long> getLocaleVersionMap(String id) {
        return DB.query(DBRoute.meta, "select flocaleid, fversion from t_meta_formdesign_l where fid = ?", new Object[]{id}, rs -> {
            Map<String, Long> versions = new HashMap<>();
            while (rs.next()) {
                versions.put(rs.getString(1), rs.getLong(2));
            }
            return versions;
        });
    }

    /** A form's FormMetadata (PrintMetadata for model type "PrintModel"), or an entity's EntityMetadata (null if none). */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        String table = table(category);
        JSONObject meta = DB.query(DBRoute.meta, "select fid, fnumber, fmodeltype, fisv, fbizappid, fversion, fdata from "
                + table + " where fid = ?", new Object[]{id}, rs -> {
            if (!rs.next()) {
                return null;
            }
            JSONObject design = JSON.parseObject(rs.getString("fdata"));
            design.put("id", rs.getString("fid"));
            design.put("key", rs.getString("fnumber"));
            design.put("modelType", rs.getString("fmodeltype"));
            design.put("isv", rs.getString("fisv"));
            design.put("bizappId", rs.getString("fbizappid"));
            design.put("version", rs.getLong("fversion"));
            design.put("data", rs.getString("fdata"));
            return design;
        });
        if (meta == null) {
            if (category == MetaCategory.Entity) {
                return null;
            }
            throw new IllegalArgumentException("No form metadata with id " + id);
        }
        Map<String, LocaleString> texts = new HashMap<>();
        DB.query(DBRoute.meta, "select flocaleid, fdata from " + table + "_l where fid = ?", new Object[]{id}, rs -> {
            while (rs.next()) {
                for (Map.Entry<String, Object> text : JSON.parseObject(rs.getString(2)).entrySet()) {
                    texts.computeIfAbsent(text.getKey(), k -> new LocaleString()).put(rs.getString(1), (String) text.getValue());
                }
            }
            return null;
        });
        meta.put("name", texts.getOrDefault(meta.getString("key"), new LocaleString()));
        name(meta.getJSONArray("items"), texts);
        Class<?> type = category == MetaCategory.Entity ? EntityMetadata.class : new MetadataSerializer(meta.getString("modelType")).getBinder();
        // The same names may sit at several places: write each one out in full.
        return (AbstractMetadata) JSON.parseObject(JSON.toJSONString(meta, SerializerFeature.DisableCircularReferenceDetect), type, CONFIG, Feature.SupportNonPublicField);
    }

    /** Puts each item's names, by its key, into the design JSON (also the items of a BillFormAp's list meta). */
    private static void name(JSONArray items, Map<String, LocaleString> texts) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("name", texts.getOrDefault(item.getString("key"), new LocaleString()));
            if (item.getJSONObject("listMeta") != null) {
                name(item.getJSONObject("listMeta").getJSONArray("items"), texts);
            }
        }
    }

    /**
     * The files of a form: number.form and number.entity (the designs), number.locale.form and
     * number.locale.entity (the texts of a locale), and number.locale_J.form / .entity (its ref resource,
     * while the text meta still has one).
     */
    public static List<DeployFile> getFormDeployFile(DesignFormMeta formMeta, DesignEntityMeta entityMeta,
                                                     List<Object> formLocaleMetas, List<Object> entityLocaleMetas) {
        List<DeployFile> files = new ArrayList<>();
        addFile(files, formMeta, "form");
        addFile(files, entityMeta, "entity");
        formLocaleMetas.forEach(meta -> addFile(files, (AbstractDesignMeta) meta, "form"));
        entityLocaleMetas.forEach(meta -> addFile(files, (AbstractDesignMeta) meta, "entity"));
        return files;
    }

    private static void addFile(List<DeployFile> files, AbstractDesignMeta meta, String extension) {
        if (meta == null) {
            return;
        }
        String name = meta.getNumber() + (meta.getLocaleId() == null ? "" : "." + meta.getLocaleId());
        JSONObject content = new JSONObject(true);
        content.put("id", meta.getId());
        content.put("number", meta.getNumber());
        content.put("modelType", meta.getModelType());
        content.put("locale", meta.getLocaleId());
        content.put("version", meta.getVersion());
        content.put("data", JSON.parse(meta.getData()));
        files.add(new DeployFile(name + "." + extension, content.toJSONString()));
        if (meta.getRefJsonRes() != null) {
            files.add(new DeployFile(name + "_J." + extension, meta.getRefJsonRes()));
        }
    }
}
