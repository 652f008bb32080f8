package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.service.tc.batchsql.plugin.TCMultiBatchSqlExecutePlugin;
import kd.bos.inte.service.utils.CommonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询当前环境的苍穹版本及产品版本
 * 
 */
@ApiController(value = "env_version", desc = "This is interface of the transPlat for version of product")
@ApiMapping("/trans/")
public class ProductVersionInqueryApiService implements IBillWebApiPlugin {

	private static final Log LOGGER = LogFactory.getLog(ProductVersionInqueryApiService.class);

	public static final String COSMIC = "COSMIC";

	public static final String CONSTELLATION = "CONSTELLATION";

	public static final String GALAXY = "GALAXY";

	public Comparator<String> comparator = TCMultiBatchSqlExecutePlugin.comparator;


	/**
	 * Handles a POST whose body may name a product. The caller must be a super user or admin user,
	 * and any failure is logged and returned as code 9999 with the exception message.
	 */
	@ApiPostMapping(value = "/product/version", desc = "get product and version")
	public CustomApiResult<Map<String, Object>> getProductVersion(
			@ApiRequestBody("产品类型") Map<String, Object> request) {
		try {
			long currUserId = RequestContext.get().getCurrUserId();

			CommonUtils.getPermissionServiceHelper();
			boolean isSuperUser = PermissionServiceHelper.isSuperUser(currUserId);
			CommonUtils.getPermissionServiceHelper();
			boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(currUserId, "10");
			if (!isSuperUser && !isSuperAdmin) {
				return CustomApiResult.fail("-1", "permission error");
			}

			return CustomApiResult.success(getProductAndVersion(request));

		} catch (Exception e) {
			LOGGER.error("get env version fail,", e);
			return CustomApiResult.fail("9999", e.getMessage());
		}

	}

	/**
	 * Always starts from the platform version and throws when it is blank. It then adds product
	 * and version for the named product, compared case-insensitively. When no known product is
	 * named, it tries GALAXY, then CONSTELLATION, then falls back to COSMIC with the platform
	 * version.
	 */
	public Map<String, Object> getProductAndVersion(Map<String, Object> params) {
		Map<String, String> cosmicVersion = getCosmicVersion();
		if (StringUtils.isBlank(cosmicVersion.get("cosmicVer"))) {
			throw new KDException(new ErrorCode("9999", ResManager.loadKDString("苍穹版本信息获取失败。",
					"ProductVersionInqueryApiService_0", "bos-mservice-int", new Object[0])));
		}

		// The result is a copy, so cosmicVer stays in every reply beside product and version.
		Map<String, Object> result = new HashMap<>(cosmicVersion);

		String product = (String) params.get("product");

		if (GALAXY.equalsIgnoreCase(product)) {
			result.putAll(getGalaxyVersion());
		} else if (CONSTELLATION.equalsIgnoreCase(product)) {
			result.putAll(getConstellationVersion());
		} else if (COSMIC.equalsIgnoreCase(product)) {
			result.put("product", COSMIC);
			result.put("version", cosmicVersion.get("cosmicVer"));
		} else {
			result.putAll(getGalaxyVersion());

			// A getter that found no rows returns an empty map, so a still missing product key
			// means that product is not installed and the next one is tried.
			if (result.get("product") == null) {
				result.putAll(getConstellationVersion());
			}

			if (result.get("product") == null) {
				result.put("product", COSMIC);
				result.put("version", cosmicVersion.get("cosmicVer"));
			}
		}

		LOGGER.info("产品版本：{}", JSONObject.toJSONString(result));

		return result;
	}

	/**
	 * Collects every matching galaxy row, each tagged as GALAXY, and returns the single row chosen
	 * by the shared comparator, or an empty map when no row matches.
	 */
	private Map<String, String> getGalaxyVersion() {
		String sql = "select a.fid, a.fisv,a.fproductnumber, a.fproductname fname,a.fversion, a.fupgradetime, a.fproducttype, b.fproductname, b.fcaption from t_bas_industry_version a join t_bas_versioncaption b on a.fid = b.fid where a.fisv = 'kingdee' and a.fproductnumber like 'galaxy%' and b.fproductname like '%starry%' and b.fcaption not in ('', ' ', 'null') order by a.fupgradetime desc;";

		List<Map<String, String>> mapList = new ArrayList<>(10);

		// The query result is ignored, because the rows are collected into mapList through the
		// callback.
		DB.query(DBRoute.meta, sql, null, resultSet -> {
			while (resultSet.next()) {
				Map<String, String> map = new HashMap<>(16);
				map.put("version", resultSet.getString("fversion"));
				map.put("product", GALAXY);
				mapList.add(map);
			}
			return mapList;
		});

		// Negating the comparator makes max return the entry the comparator orders lowest; the SQL
		// ordering has no effect on which entry is chosen.
		return mapList.stream().max((o1, o2) -> -1 * comparator.compare(o1.get("version"), o2.get("version")))
				.orElseGet(() -> new HashMap<>(16));
	}

	/**
	 * Works like getGalaxyVersion for rows whose product number starts with constellation_,
	 * tagging each row as CONSTELLATION.
	 */
	private Map<String, String> getConstellationVersion() {
		String sql = "select fid, fproductnumber, fversion, fupgradetime from t_bas_industry_version where fproductnumber like 'constellation_%' order by fupgradetime desc;";

		List<Map<String, String>> mapList = new ArrayList<>(10);

		DB.query(DBRoute.meta, sql, null, resultSet -> {
			while (resultSet.next()) {
				Map<String, String> map = new HashMap<>(16);
				map.put("version", resultSet.getString("fversion"));
				map.put("product", CONSTELLATION);
				mapList.add(map);
			}
			return mapList;
		});

		return mapList.stream().max((o1, o2) -> -1 * comparator.compare(o1.get("version"), o2.get("version")))
				.orElseGet(() -> new HashMap<>(16));
	}

	/**
	 * Returns an empty map when no cosmic_bos row exists, which makes getProductAndVersion throw.
	 */
	private Map<String, String> getCosmicVersion() {
		String sql = "select fid, fproductnumber, fversion, fupgradetime from t_bas_industry_version where fproductnumber = 'cosmic_bos';";

		return DB.query(DBRoute.meta, sql, null, resultSet -> {
			Map<String, String> map = new HashMap<>(16);
			// If several rows match, each overwrites cosmicVer, so the last row read wins.
			while (resultSet.next()) {
				map.put("cosmicVer", resultSet.getString("fversion"));
			}
			return map;
		});
	}

}
