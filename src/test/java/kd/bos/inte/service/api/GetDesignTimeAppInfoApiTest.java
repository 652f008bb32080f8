/*
 * Checks version two of the design-time app API, which lists the bizapp records of the given
 * clouds with id, number, name, cloudId and inheritPath. App c, in cloud c3, is seeded so that it
 * is left out.
 */
package kd.bos.inte.service.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;
import host.TestSupport;
import kd.bos.openapi.common.result.CustomApiResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GetDesignTimeAppInfoApiTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        TestSupport.save("bos_devportal_bizapp", "id", 101L, "number", "a", "name", "A", "cloud", "c1");
        TestSupport.save("bos_devportal_bizapp", "id", 102L, "number", "b", "name", "B", "cloud", "c2", "inheritpath", "101");
        TestSupport.save("bos_devportal_bizapp", "id", 103L, "number", "c", "name", "C", "cloud", "c3");
    }

    @Test
    void appsOfTheCloudsWithCloudIdAndInheritPath() {
        List<Object> apps = new GetDesignTimeAppInfoApi().getDesigntimeAppInfoV2(List.of("c1", "c2"), false, false, false).getData();
        // The list is sorted by its string form, so the comparison does not depend on the order
        // the API returns.
        apps.sort((a, b) -> a.toString().compareTo(b.toString()));
        // App a has no inheritpath and reports null, while b reports 101.
        assertEquals(JSON.parseArray("[{id:'101',number:'a',name:'A',cloudId:'c1',inheritPath:null},"
                + "{id:'102',number:'b',name:'B',cloudId:'c2',inheritPath:'101'}]"), JSON.toJSON(apps));
    }

    @Test
    void emptyCloudListSucceedsWithoutData() {
        // An empty cloud list counts as a success, and the data is null rather than an empty list.
        CustomApiResult<List<Object>> result = new GetDesignTimeAppInfoApi().getDesigntimeAppInfoV2(List.of(), false, false, false);
        assertTrue(result.isStatus());
        assertNull(result.getData());
    }
}
