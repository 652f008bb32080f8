/*
 * Supplies list-column filtering for a field that stores administrative division ids. It offers
 * six compare options, turns the typed search value into a query filter, and provides no sort.
 * search hands non-empty values to createQFilter. That method builds a filter on bd_admindivision
 * from the country name and full name, loads the matching ids from cache, and filters the list
 * field with "in" or "not in" those ids. The empty and not-empty compares skip that lookup and
 * test the list field directly.
 */
package kd.bos.mvc.list.service.svc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompareService;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.column.SortValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.utils.DbTypeConverter;

public class AdminDivisionListColumnCompareServiceImpl implements ListColumnCompareService {

    private static final Log log = LogFactory.getLog(AdminDivisionListColumnCompareServiceImpl.class);
    private static final String BOS_MSERVICE_INT = "bos-mservice-int";

    public AdminDivisionListColumnCompareServiceImpl() {
    }

    @Override
    public ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        // The list keeps insertion order: equal, not equal, contains, not contains, empty, not
        // empty; only the last two use the four-argument constructor.
        List<ListColumnComboItem> columnComboItems = new ArrayList(10);
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.EQUAL.getId(), new LocaleString(ResManager.loadKDString("等于", "AdminDivisionListColumnCompareServiceImpl_0", "bos-mservice-int"))));
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.NOTEQUAL.getId(), new LocaleString(ResManager.loadKDString("不等于", "AdminDivisionListColumnCompareServiceImpl_1", "bos-mservice-int"))));
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.LIKE.getId(), new LocaleString(ResManager.loadKDString("包含", "AdminDivisionListColumnCompareServiceImpl_2", "bos-mservice-int"))));
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.NOTLIKE.getId(), new LocaleString(ResManager.loadKDString("不包含", "AdminDivisionListColumnCompareServiceImpl_3", "bos-mservice-int"))));
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.ISNULL.getId(), new LocaleString(ResManager.loadKDString("为空", "AdminDivisionListColumnCompareServiceImpl_4", "bos-mservice-int")), -1, null));
        columnComboItems.add(new ListColumnCompare(CompareTypeEnum.ISNOTNULL.getId(), new LocaleString(ResManager.loadKDString("不为空", "AdminDivisionListColumnCompareServiceImpl_5", "bos-mservice-int")), -1, null));
        return new ListColumnCompares(columnComboItems);
    }

    @Override
    public QFilter search(ComboSearchValue searchValue) {
        CompareSearchValue compareSearchValue = (CompareSearchValue)searchValue;
        List<String> values = compareSearchValue.getValues();
        // The empty and not-empty compares need no value; any other compare without a value gives
        // no filter.
        String compareId = compareSearchValue.getCompareId();
        if (CollectionUtils.isEmpty(values) && !CompareTypeEnum.ISNULL.getId().equals(compareId) && !CompareTypeEnum.ISNOTNULL.getId().equals(compareId)) {
            return null;
        } else {
            return this.createQFilter(compareSearchValue);
        }
    }

    @Override
    public String sort(SortValue sortValue) {
        // Returns null for every sort value, so this column adds no sort expression.
        return null;
    }

    /**
     * admindivision name with multi underline
     */
    private String getAdmindivisionName(String[] nameArray) {
        // Drops the first segment and joins the rest with "_", e.g.
        // ["China","Guangdong","Shenzhen"] gives "Guangdong_Shenzhen"; a single segment gives "".
        if (nameArray == null)
            return "";

        String admindivisionName = "";

        if (nameArray.length == 1)
            return admindivisionName;
        else if (nameArray.length == 2) {
            admindivisionName = nameArray[1];
        } else {

            List<String> tail = Arrays.asList(nameArray).subList(1, nameArray.length);
            admindivisionName = String.join("_", tail);
        }

        return admindivisionName;
    }

    private QFilter createQFilter(CompareSearchValue compareSearchValue) {
        String compareId = compareSearchValue.getCompareId();
        String entityId = compareSearchValue.getEntityId();
        String listFieldKey = compareSearchValue.getListFieldKey();

        String entityPKkey = getEntityPKkey(entityId);

        // Only the empty and not-empty compares get here without a value; any further values are
        // ignored.
        String searchValue = CollectionUtils.isEmpty(compareSearchValue.getValues()) ? "" : compareSearchValue.getValues().get(0);
        // Both separators become "_", so "China/Guangdong" and "China_Guangdong" build the same
        // filter.
        searchValue = searchValue.replace("/", "_");

        QFilter qFilter = null;

        if (CompareTypeEnum.ISNULL.getId().equals(compareId)) {
            // A blank field is matched either as null or as a single space; the not-empty branch
            // below requires both opposites.
            return new QFilter(listFieldKey, "is null", searchValue).or(new QFilter(listFieldKey, "=", " "));
        }
        if (CompareTypeEnum.ISNOTNULL.getId().equals(compareId)) {
            return new QFilter(listFieldKey, "is not null", searchValue).and(new QFilter(listFieldKey, "!=", " "));
        }

        // Not equal and not contains build the same positive division filter as their
        // counterparts; the negation comes later as "not in".
        if (CompareTypeEnum.EQUAL.getId().equals(compareId) || CompareTypeEnum.NOTEQUAL.getId().equals(compareId)) {
            qFilter = createEqualsQFilter(searchValue);
        } else if (CompareTypeEnum.LIKE.getId().equals(compareId) || CompareTypeEnum.NOTLIKE.getId().equals(compareId)) {
            qFilter = createLikeQFilter(searchValue);
        }

        if (qFilter == null) {
            return null;
        }

        // Only the id keys of the loaded map are used; the loaded objects themselves are not read.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bd_admindivision", "id", new QFilter[] {qFilter});

        Set<Object> admindivisionIdSet = objectDynamicObjectMap.keySet();

        // True for equal and contains, which keep the matched ids; false for the negated compares,
        // which exclude them.
        boolean isInQCP = CompareTypeEnum.EQUAL.getId().equals(compareId) || CompareTypeEnum.LIKE.getId().equals(compareId);

        // An empty match only short-circuits for the positive compares; a negated compare with no
        // matches goes on to a "not in" over an empty set.
        if (CollectionUtils.isEmpty(admindivisionIdSet) && isInQCP) {

            return noResultFilter(entityId, entityPKkey);
        }

        // Ids are turned into strings before they go into the filter value.
        Set<String> admindivisionIds = admindivisionIdSet.stream().map(i -> String.valueOf(i)).collect(Collectors.toSet());

        return new QFilter(listFieldKey, isInQCP ? "in" : "not in", admindivisionIds);
    }

    private QFilter noResultFilter(String entityId, String entityPKkey) {

        int dbType = getEntityDbType(entityId);

        // Compares the entity's primary key with -1, converted to the key's own db type, in place
        // of an "in" over an empty id set.
        return new QFilter(entityPKkey, "=", DbTypeConverter.safeConvert(dbType, "-1"));

    }

    private QFilter createEqualsQFilter(String searchValue) {
        if (searchValue == null || searchValue.trim().isEmpty()) {
            return null;
        }


        // Any value with two separators in a row, such as "A//B" after the slash replacement,
        // yields a country id filter of -1 instead of a name match.
        if (searchValue.contains("__")) {
            return new QFilter("country.id", "=", -1);
        }

        String country = "country.name";
        String admindivision = "fullname";

        // A limit of -1 keeps trailing empty segments, so "China_" splits into ["China",""] and
        // the full name compared is "".
        String[] nameArray = searchValue.split("_", -1);
        if (nameArray.length == 0) {
            return null;
        }

        String countryName = nameArray[0];
        String admindivisionName = getAdmindivisionName(nameArray);


        String qcp = "=";
        QFilter countryNameQFilter = new QFilter(country, qcp, countryName);
        QFilter admindivisionNameQFilter = new QFilter(admindivision, qcp, admindivisionName);


        // Both names must match exactly, e.g. "China_Guangdong_Shenzhen" needs country.name
        // "China" and fullname "Guangdong_Shenzhen"; a bare "China" needs fullname "".
        return countryNameQFilter.and(admindivisionNameQFilter);
    }

    /**
     * search 'shan_ping' will transform to c.name like '%shan' and fullname like 'ping%'
     * @param searchValue e.g. shan_ping_xi
     * @return the admin division filter, or null for a blank value
     */
    private QFilter createLikeQFilter(String searchValue) {

        if (searchValue == null || searchValue.trim().isEmpty()) {
            return null;
        }


        if (searchValue.contains("__")) {
            return new QFilter("country.id", "=", -1);
        }


        String qcp = "like";

        // Trimming happens only here; the equals path compares the value untrimmed.
        searchValue = searchValue.trim();

        String country = "country.name";
        String admindivision = "fullname";

        QFilter qFilter = null;

        // Without "_", a match on either the country name or the full name is enough.
        boolean hasUnderscore = searchValue.contains("_");
        if (!hasUnderscore) {
            QFilter countryNameQFilter = new QFilter(country, "like", "%" + searchValue + "%");
            QFilter admindivisionNameQFilter = new QFilter(admindivision, "like", "%" + searchValue + "%");

            qFilter = countryNameQFilter.or(admindivisionNameQFilter);
        } else {
            String[] nameArray = searchValue.split("_", -1);

            String countryName = nameArray[0];
            String admindivisionName = getAdmindivisionName(nameArray);


            // The first segment must end the country name and the rest must start the full name,
            // e.g. "shan_ping" gives country.name like "%shan" and fullname like "ping%".
            QFilter countryNameQFilter = new QFilter(country, qcp, "%" + countryName);
            QFilter admindivisionNameQFilter = new QFilter(admindivision, qcp, admindivisionName + "%");


            // This check is a contains match on the country name, which is wider than the
            // ends-with filter built above.
            boolean existsCountry = QueryServiceHelper.exists("bd_country", new QFilter[] {new QFilter("name", "like", "%" + countryName + "%")});

            // If the contains check finds a country but no country name ends with the segment, the
            // combined filter can still match nothing.
            if (existsCountry) {
                qFilter = countryNameQFilter.and(admindivisionNameQFilter);
            } else {
                // no matching country: treat the whole value as part of the full name
                admindivisionNameQFilter.__setValue("%" + countryName + "_" + admindivisionName + "%");
                qFilter = admindivisionNameQFilter;
            }
        }

        return qFilter;
    }

    /**
     * @return db type of the entity's primary key
     */
    private int getEntityDbType(String entityId) {
        // Looks up the list entity's metadata to read its primary key's db type for the -1 filter.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        return entityType.getPrimaryKey().getDbType();
    }

    /**
     * @return id/pk
     */
    private String getEntityPKkey(String entityId) {

        // Gives the primary key's property name, which noResultFilter uses as the filtered field.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        return entityType.getPrimaryKey().getName();
    }
}
