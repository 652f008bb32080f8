/*
 * Checks the service that lists, per app id, the app's main form, menu forms and card forms with
 * their types. setUp saves app 101 with repeated and blank menu entries and app 102 with only a
 * main form. It also saves main page layouts for both apps and three card configs in different
 * string forms.
 */
package kd.bos.inte.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import host.Store;
import host.TestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.inte.service.utils.GzipUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MultiLangGetAppMainFormDataApiServiceTest {
    /**
     * Expected for app 101: form_x appears once, the blank menu entry not at all, and card_a is
     * the only card form.
     */
    private static final String APP_101 = "[{formNum:'a_main',type:'apppage'},{formNum:'form_x',type:'menupage'},"
            + "{formNum:'form_y',type:'menupage'},{formNum:'card_a',type:'cardpage'}]";

    @BeforeEach
    void setUp() {
        TestSupport.reset(true);
        DynamicObjectCollection menus = new DynamicObjectCollection();
        for (String form : new String[]{"form_x", "form_y", "form_x", " "}) {
            DynamicObject menu = Store.newObject("menus");
            menu.set("formnumber", form);
            menus.add(menu);
        }
        TestSupport.save("bos_devportal_bizapp", "id", 101L, "mainformnumber", "a_main", "menus", menus);
        TestSupport.save("bos_devportal_bizapp", "id", 102L, "mainformnumber", "b_main");
        // Card config 1 holds escaped JSON, 2 holds no JSON, and 3 holds plain JSON naming card_c,
        // which the expected lists leave out.
        TestSupport.sql("insert into t_bas_mainpagelayout values (1, '101', 'app'), (2, '102', 'app'), (3, '101', 'home')",
                "insert into t_bas_cardconfig values (1, '{\\\"cardformnum\\\":\\\"card_a\\\"}'), (2, 'cardformnum?'),"
                        + " (3, '{\"cardformnum\":\"card_c\"}')");
    }

    @Test
    void listsMainMenuAndCardFormsPerApp() {
        // Unknown app 999 has no key in the reply.
        Object data = new MultiLangGetAppMainFormDataApiService().doCustomService(Map.of("appIds", List.of("101", "102", "999"))).getData();
        assertEquals(JSON.parseObject("{'101':" + APP_101 + ",'102':[{formNum:'b_main',type:'apppage'}]}"), JSON.toJSON(data));
    }

    @Test
    void gzipListGivesGzipReply() throws Exception {
        // The app list arrives as a gzip-compressed JSON array with isEncrypt true, and the reply
        // is a compressed string.
        Map<String, Object> params = Map.of("appIds", GzipUtils.compress("[\"101\"]", "UTF-8"), "isEncrypt", "true");
        Object data = new MultiLangGetAppMainFormDataApiService().doCustomService(params).getData();
        assertEquals(JSON.parseObject("{'101':" + APP_101 + "}"), JSON.parseObject(GzipUtils.uncompress((String) data, "UTF-8")));
    }

    @Test
    void refusesEmptyOrMissingList() {
        // An empty list and a missing key give different messages.
        assertEquals("[appIds] is empty.", new MultiLangGetAppMainFormDataApiService().doCustomService(Map.of("appIds", List.of())).getMessage());
        assertEquals("[appIds] is null.", new MultiLangGetAppMainFormDataApiService().doCustomService(Map.of()).getMessage());
    }
}
