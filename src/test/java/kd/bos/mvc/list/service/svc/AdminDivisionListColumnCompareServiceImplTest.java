/*
 * Tests how the admin division column's compare service turns a compare and its search values into
 * a QFilter, checked through the filter's toString form. Each test starts from two countries and
 * four divisions whose full names join their levels with "_". A search value is written as the
 * country, a separator, then the full name.
 */
package kd.bos.mvc.list.service.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.TestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.orm.query.QFilter;

class AdminDivisionListColumnCompareServiceImplTest {
    private final AdminDivisionListColumnCompareServiceImpl service = new AdminDivisionListColumnCompareServiceImpl();

    @BeforeEach
    void divisions() {
        TestSupport.reset(true);
        DynamicObject china = TestSupport.save("bd_country", "id", 10L, "name", new LocaleString("China"));
        // A country named "Shaanxi Land" lets one like-search word match a country name and a full
        // name ("Shaanxi_Xi'an") at the same time.
        DynamicObject land = TestSupport.save("bd_country", "id", 11L, "name", new LocaleString("Shaanxi Land"));
        division(101L, "Guangdong_Shenzhen", china);
        division(102L, "Guangdong", china);
        division(103L, "Shaanxi_Xi'an", china);
        division(104L, "Pingxi", land);
    }

    private static void division(long id, String fullName, DynamicObject country) {
        TestSupport.save("bd_admindivision", "id", id, "fullname", new LocaleString(fullName), "country", country);
    }

    /**
     * Searches the admindivision field of bd_address with the given compare and values; no values
     * gives an empty list.
     */
    private QFilter search(String compare, String... values) {
        return service.search(new CompareSearchValue("bd_address", "admindivision", compare, List.of(values)));
    }

    @Test
    void offersSixComparesAndFiltersOnTheMatchingDivisions() {
        // Any column is passed as null; six compare ids are expected, in this order.
        assertEquals(List.of("=", "!=", "like", "not like", "is null", "is not null"),
                service.getListColumnCompares(null).items.stream().map(item -> item.id).collect(Collectors.toList()));
        assertEquals("admindivision in [101]", search("=", "China_Guangdong_Shenzhen").toString());
    }

    @Test
    void equalSplitsCountryFromFullNameAndNegatesWithNotIn() {
        assertEquals("admindivision not in [101]", search("!=", "China_Guangdong_Shenzhen").toString());
        // "/" is accepted as the separator between country and full name as well as "_".
        assertEquals("admindivision in [102]", search("=", "China/Guangdong").toString());
        // The full name must match whole: "Shenzhen" alone matches none, and an equal with no
        // match gives "id = -1" instead of an empty in.
        assertEquals("id = -1", search("=", "China_Shenzhen").toString());
        // A doubled separator leaves "_Guangdong" as the full name, which matches nothing.
        assertEquals("id = -1", search("=", "China__Guangdong").toString());
        // Unlike equal, a not-equal with no match gives an empty not in.
        assertEquals("admindivision not in []", search("!=", "China_Nowhere").toString());
    }

    @Test
    void likeMatchesCountryOrFullNameAndSplitsOnUnderline() {
        // The value is trimmed. "Shaanxi" hits 103 through its full name and 104 through its
        // country "Shaanxi Land".
        assertEquals("admindivision in [103, 104]", search("like", " Shaanxi ").toString());
        // "na" is found in "China" and "Guang" in both Guangdong full names, so 101 and 102 match.
        assertEquals("admindivision in [101, 102]", search("like", "na_Guang").toString());
        // "Land" hits the country of 104 and "Ping" its full name "Pingxi"; not like negates the
        // result into not in.
        assertEquals("admindivision not in [104]", search("not like", "Land_Ping").toString());
        // no country contains the first segment: the whole value is looked for in the full name
        assertEquals("admindivision in [101]", search("like", "Guangdong_Shen").toString());
    }

    @Test
    void emptyAndNotEmptyTestTheFieldAndNoValuesGiveNoFilter() {
        // Empty and not empty test the field itself against null and ' ', whatever the values.
        assertEquals("(admindivision is null or admindivision = ' ')", search("is null", "").toString());
        assertEquals("(admindivision is not null and admindivision != ' ')", search("is not null", "").toString());
        assertEquals("(admindivision is null or admindivision = ' ')", search("is null").toString());
        // An equal without any value gives no filter at all.
        assertNull(search("="));
    }
}
