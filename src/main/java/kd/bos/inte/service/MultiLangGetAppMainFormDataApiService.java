/*
 * Serves a web API that, for each requested application id, lists the forms that belong to it: the
 * main page, the forms reached from its menus, and the forms shown as cards on its app main page.
 * doCustomService first requires a super user or admin user. It then reads the ids either as a
 * plain list or as a compressed JSON string, and gathers card form numbers for all ids in one
 * query. Finally it calls generateFormMap once per id to fill a result map keyed by application
 * id, and compresses the reply when the request was compressed.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Each entry in the reply is a map with FORM_NUM set to a form number and TYPE set to one of
 * apppage, menupage or cardpage.
 */
public class MultiLangGetAppMainFormDataApiService implements IBillWebApiPlugin {
	private final static String FORM_NUM = "formNum";
	private final static String TYPE = "type";
	private static final String UTF_8 = "UTF-8";
	private static final int INITIAL_CAPACITY = 16;
    public static final String APP_IDS = "appIds";
    private Log logger = LogFactory.getLog(MultiLangGetAppMainFormDataApiService.class);
	
	/**
	 * Any exception thrown after the caller is read, including a bad cast of appIds or a failed
	 * decompression, is returned through ApiResult.ex instead of being thrown.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		try {
			long currUserId = RequestContext.get().getCurrUserId();

			CommonUtils.getPermissionServiceHelper();
			boolean isSuperUser = PermissionServiceHelper.isSuperUser(currUserId);
			CommonUtils.getPermissionServiceHelper();
			boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(currUserId, "10");
			if (!isSuperUser && !isSuperAdmin) {
				return ApiResult.fail("-1", "permission error");
			}

			// A missing isEncrypt becomes the string "null", which parses to false, so callers
			// that omit it get the plain list path.
			Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
			if (params.get("appIds") == null || StringUtils.isBlank(params.get("appIds").toString())) {
				return ApiResult.fail("[appIds] is null.");
			}

            List<String> appIdList;
            if (isEncrypt) {
                appIdList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get("appIds").toString(), UTF_8), List.class);
            } else {
                appIdList = (List<String>) params.get("appIds");
            }

			if (appIdList.isEmpty()) {
				return ApiResult.fail("[appIds] is empty.");
			}

			Map<String, List<Map<String, String>>> data = new HashMap<>(INITIAL_CAPACITY);

            // Builds one placeholder per id so that the ids are bound as parameters, for example
            // three ids give "?,?,?".
            String param = String.join(",", Collections.nCopies(appIdList.size(), "?"));

            // The doubled percent signs survive String.format as single ones, leaving a LIKE
            // pattern that keeps only card configs containing cardformnum.
            String sql = String.format("select page.fbizappid appid,card.fconfig config from t_bas_mainpagelayout page \n" +
                    "left join t_bas_cardconfig card on card.fmainpageid = page.fid\n" +
                    "where page.ftype = 'app' and card.fconfig like '%%cardformnum%%' and fbizappid in (%s)", param);
            Map<String, Set<String>> appId2CardFormNum = DB.query(DBRoute.basedata, sql, appIdList.toArray(new Object[0]), rs -> {
                Map<String, Set<String>> map = new HashMap<>();
                while (rs.next()) {
                    String appId = rs.getString("appid");
                    // Configs are stored with JavaScript escapes, so they are unescaped before
                    // being parsed as JSON.
                    String config = StringEscapeUtils.unescapeJavaScript(rs.getString("config"));
                    try {
                        // The set is created before parsing, so an app whose only config fails to
                        // parse still maps to an empty set rather than being absent.
                        Set<String> formList = map.computeIfAbsent(appId, k -> new HashSet<>());
                        JSONObject jsonObject = JSONObject.parseObject(config);
                        // 这里只取了一个
                        String cardFormNum = jsonObject.getString("cardformnum");
                        if (StringUtils.isNotBlank(cardFormNum)) {
                            formList.add(cardFormNum);
                        }
                    } catch (Exception e) {
                        logger.info("MultiLangGetAppMainFormDataApiService error, appId:" + appId + ", config: " + config);
                    }
                }
                return map;
            });


			// Ids are handled in request order, and an id repeated in the list only overwrites its
			// own entry.
			for (String bizAppId : appIdList) {
                generateFormMap(data, appId2CardFormNum, bizAppId);
			}

			if (isEncrypt) {
				return ApiResult.success(GzipUtils.compress(SerializationUtils.toJsonString(data), UTF_8));
			} else {
				return ApiResult.success(data);
			}
		} catch (Exception e) {
            return ApiResult.ex(e);
		}
	}

    /**
     * Entries are appended in a fixed order: the main form first, then menu forms in menu order,
     * then card forms in no set order. Card forms are not checked against menu forms, so one form
     * number can appear under two types.
     */
    private void generateFormMap(Map<String, List<Map<String, String>>> data, Map<String, Set<String>> appId2CardFormNum, String bizAppId) {
        List<Map<String, String>> formList = new ArrayList<>();
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        //某些应用没有appMetadata信息，先跳过
        if (appMetadata == null) {
            return;
        }

        // appPage
        String formId = appMetadata.getAppElement().getMainFormNumber();

        List<AppMenuElement> menuElements = appMetadata.getAppMenus();
        // 添加主表单
        Map<String, String> mainFormMap = new HashMap<>();
        mainFormMap.put(FORM_NUM, formId);
        mainFormMap.put(TYPE, "apppage");
        formList.add(mainFormMap);

        // menuPage
        Set<String> formSet = new HashSet<>(INITIAL_CAPACITY);
        for (AppMenuElement menuElement : menuElements) {
            String menuFormId = menuElement.getFormNumber();
            // Because formSet.add returns false for a number already seen, a form used by several
            // menus is listed only once.
            if (StringUtils.isNotBlank(menuFormId) && formSet.add(menuFormId)) {
                Map<String, String> menuFormMap = new HashMap<>();
                menuFormMap.put(FORM_NUM, menuFormId);
                menuFormMap.put(TYPE, "menupage");
                formList.add(menuFormMap);
            }
        }

        // 工作台卡片的
        Set<String> cardFormNum = appId2CardFormNum.get(bizAppId);
        if (CollectionUtils.isNotEmpty(cardFormNum)) {
            cardFormNum.forEach(v -> {
                Map<String, String> cardFormMap = new HashMap<>();
                cardFormMap.put(FORM_NUM, v);
                cardFormMap.put(TYPE, "cardpage");
                formList.add(cardFormMap);
            });
        }
        data.put(bizAppId, formList);
    }


}
