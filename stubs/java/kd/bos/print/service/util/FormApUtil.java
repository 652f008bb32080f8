// Stand-in for the platform class kd.bos.print.service.util.FormApUtil: the display masks of an entity's
// date, time and date-range fields, taken from the FieldAps (same key) of the form with the entity's number.
package kd.bos.print.service.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class FormApUtil {

    public static Map<String, String> dateFieldMaskMap(String entityKey) {
        Map<String, String> masks = new HashMap<>();
        String formId = MetadataDao.findId(entityKey, MetaCategory.Form);
        String entityId = MetadataDao.findId(entityKey, MetaCategory.Entity);
        if (formId == null || entityId == null) {
            return masks;
        }
        Set<String> dateFields = new HashSet<>();
        for (EntityItem<?> item : ((EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity)).getItems()) {
            if (item instanceof DateTimeField || item instanceof TimeField || item instanceof DateRangeField) {
                dateFields.add(item.getKey());
            }
        }
        for (ControlAp<?> item : ((FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form)).getItems()) {
            if (item instanceof FieldAp && dateFields.contains(item.getKey()) && ((FieldAp) item).getMask() != null) {
                masks.put(item.getKey(), ((FieldAp) item).getMask());
            }
        }
        return masks;
    }
}
