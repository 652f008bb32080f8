/*
 * A country's configuration: the inte_countryconfig rows of the country, each a name (e.g. "regionalformat")
 * and the object configured under it (e.g. an inte_programme).
 */
package kd.bos.inte.service.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CountryConfigUtils {

    public static Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        Map<String, DynamicObject> config = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("inte_countryconfig", "name,config",
                new QFilter("country", "=", countryId).toArray())) {
            config.put(row.getString("name"), row.getDynamicObject("config"));
        }
        return config;
    }
}
