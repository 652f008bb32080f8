/*
 * Checks InteServiceImpl's address configuration and address commits. setUp seeds two countries, a
 * three-level division chain under country 1000001, one division under country 1000002, five
 * preconfigured fields and one address attribute. commitAddressConfig is checked for the header,
 * country, structure and format rows it writes, for gathering every validation error while saving
 * nothing, and for undoing all rows when one table write fails. commitAddressInfo is checked
 * against each refusal and then for storing the whole division chain of the division it is given.
 */
package kd.bos.inte.service;

import static host.TestSupport.query;
import static host.TestSupport.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import host.Store;
import host.TestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Address format configurations and the addresses that follow them. */
class InteServiceImplAddressTest {
    private final InteServiceImpl service = new InteServiceImpl();

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        save("bd_country", "id", 1000001L, "number", "CN");
        save("bd_country", "id", 1000002L, "number", "TH");
        save("bd_admindivision", "id", 1L, "level", 1, "country", 1000001L);
        save("bd_admindivision", "id", 2L, "level", 2, "country", 1000001L, "parent", 1L);
        save("bd_admindivision", "id", 3L, "level", 3, "country", 1000001L, "parent", 2L);
        save("bd_admindivision", "id", 9L, "level", 1, "country", 1000002L);
        String[] fields = {"countryid", "admindivision1", "admindivision2", "admindivision3", "street1"};
        for (int i = 0; i < fields.length; i++) {
            // Ids follow the array order, so countryid is 200, admindivision1 201, admindivision2
            // 202, admindivision3 203 and street1 204; the expected rows below are written in
            // these ids.
            save("cts_addresspreconfig", "id", 200L + i, "number", fields[i], "fseq", i + 1);
        }
        save("cts_address_attr", "id", 300L, "number", "A1");
    }

    /** Level 2, China, division 1 required or not, street 1 printed after "St." through attribute A1. */
    private static AddressConfigInfo config(int required) {
        // The JSON uses fastjson's lenient syntax with unquoted keys, and required becomes
        // mustInput. config(5) still stores fisrequired 1, while config(0) leaves division 1
        // optional in the last test.
        AddressConfigInfo config = JSON.parseObject("{addressNumber:'CN01',level:2,countryIds:[1000001],addressConfigStructs:"
                + "[{fieldNumber:'ADMINDIVISION1',mustInput:" + required + ",fieldLength:'MIDDLEFIELD'}],addressConfigFormats:"
                + "[{fieldNumber:'STREET1',include:1,prefix:'St.',addressAttrReplace:{number:'A1'}}]}", AddressConfigInfo.class);
        config.setAddressName(new LocaleString("CN01"));
        return config;
    }

    private static List<Object> column(String sql) {
        // Takes the first value of each row map, so each query passed here selects a single
        // expression.
        return query(sql).stream().map(row -> row.values().iterator().next()).collect(Collectors.toList());
    }

    private Map<String, String> errors(Map<String, Object> address) {
        AddressCommitResult result = service.commitAddressInfo(address);
        assertFalse(result.getSuccess());
        return result.getErrorMsg();
    }

    @Test
    void savesAConfigurationHeaderAndItsRows() {
        AddressCommitResult result = service.commitAddressConfig(config(5));
        assertTrue(result.getSuccess());
        DynamicObject header = Store.find("cts_addressconfig", result.getId());
        // name comes from the address name CN01 and adminlevel from level 2.
        assertEquals(List.of("CN01", 2), List.of(header.getString("name"), header.getInt("adminlevel")));
        assertEquals(List.of(1000001L), column("select fbasedataid from t_cts_addrconfigcountry where fid = " + result.getId()));
        // field, required, length: division 3 is past the level, the country has no structure row
        assertEquals(List.of("201 1 middle", "202 0 short", "204 0 short"),
                column("select concat_ws(' ', fpreconfigid, fisrequired, flengthspec) from t_cts_addrconfigstruct order by fseq"));
        // Every preconfig row except 203 gets a format row. Only street1 (204) is included, with
        // prefix St. and attribute 300, the id of A1.
        assertEquals(List.of("200 0   0", "201 0   0", "202 0   0", "204 1 St. 300"), // prefix " " when not given
                column("select concat_ws(' ', fpreconfigid, fisinclude, fprefix, freplaceattr) from t_cts_addrconfigformat order by fseq"));
    }

    @Test
    void reportsEveryConfigurationErrorAndSavesNothing() {
        // A default configuration already exists for country 1000002, which the defaultFormat
        // error in this test relies on.
        save("cts_addressconfig", "id", 500L, "isdefault", true, "country", 1000002L);
        AddressConfigInfo config = config(1);
        config.setAddressName(null);
        config.setDefaultFormat(true);
        // Country 5 was never saved.
        config.setCountryIds(List.of(5L, 1000002L));
        config.getAddressConfigFormats().get(0).setPrefix("p".repeat(31));
        config.getAddressConfigFormats().get(0).setSuffix("s".repeat(31));
        AddressCommitResult result = service.commitAddressConfig(config);
        // All five errors come back together, so validation goes on past the first failure.
        assertEquals(Set.of("addressNumber", "countryid", "defaultFormat", "prefix", "suffix"), result.getErrorMsg().keySet());
        assertEquals(1, Store.query("cts_addressconfig", null, null).size());
    }

    @Test
    void rollsTheWholeConfigurationBackWhenABatchFails() {
        // Dropping the format table makes one write fail. The checks below show that the header,
        // country and structure rows were undone with it, and that the error is keyed error.
        TestSupport.sql("drop table t_cts_addrconfigformat");
        AddressCommitResult result = service.commitAddressConfig(config(1));
        assertFalse(result.getSuccess());
        assertEquals(Set.of("error"), result.getErrorMsg().keySet());
        assertTrue(Store.query("cts_addressconfig", null, null).isEmpty());
        assertEquals(List.of(0L, 0L), column("select count(*) from t_cts_addrconfigcountry union all select count(*) from t_cts_addrconfigstruct"));
    }

    @Test
    void checksAnAddressAgainstItsConfigurationThenSavesItsDivisionChain() {
        Long config = service.commitAddressConfig(config(1)).getId();
        // Each refusal checks one rule: no configuration id, no country (key empty), an unknown
        // country (message starts with its bracketed id), a division of another country (message
        // ends with its bracketed id), and the required division left out.
        assertEquals(Set.of("addressConfigId"), errors(Map.of("country", 1000001L)).keySet());
        assertEquals(Set.of("empty"), errors(Map.of("addressConfigId", config)).keySet());
        assertTrue(errors(Map.of("addressConfigId", config, "country", 77L)).get("country").startsWith("【77】"));
        assertTrue(errors(Map.of("addressConfigId", config, "country", 1000001L, "admindivision", 9L)).get("admindivision").endsWith("【9】"));
        assertEquals(Set.of("admindivision"), errors(Map.of("addressConfigId", config, "country", 1000001L)).keySet());
        assertTrue(Store.query("cts_address", null, null).isEmpty());

        // Only division 3 is passed; the saved address also holds 2 and 1, the parents linked in
        // setUp.
        AddressCommitResult saved = service.commitAddressInfo(Map.of("addressConfigId", config, "country", 1000001L,
                "admindivision", 3L, "street1", "Keyuan Rd"));
        assertTrue(saved.getSuccess());
        DynamicObject address = Store.find("cts_address", saved.getId());
        assertEquals(List.of(1L, 2L, 3L, "Keyuan Rd", config), List.of(address.getLong("admindivisionid1"),
                address.getLong("admindivisionid2"), address.getLong("admindivisionid3"), address.get("street1"), address.getLong("configid")));

        // With division 1 optional, an address giving only the country is saved.
        Long optional = service.commitAddressConfig(config(0)).getId();
        assertTrue(service.commitAddressInfo(Map.of("addressConfigId", optional, "country", 1000001L)).getSuccess());
    }
}
