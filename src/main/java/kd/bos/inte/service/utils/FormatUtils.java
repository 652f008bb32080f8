/*
 * Resolves display formats for a format plan and copies them into maps supplied by the caller.
 * getFormatByPlanIdAnNumber replaces any plan id outside top10RegionIdSet with GLOBAL_PLAN_ID. It
 * then reads the subcategory-to-formats map from FormatCache, or on a miss from T_INT_FORMATLOCALE
 * joined to T_INT_FORMATBASE, and caches it only when all nine required keys are present;
 * otherwise it returns a built-in default map. The update methods take the first FORMAT entry and
 * look it up in numFormatMap to get the grouping pattern, separator and decimal point. Both static
 * collections are filled once in the static initializer and only read afterwards.
 */
package kd.bos.inte.service.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.service.cache.FormatCache;

public class FormatUtils {
	
	//全球方案id
	private static final Long GLOBAL_PLAN_ID = 962073651232910336L;
	//top10区域id集合
	private static final Set<Long> top10RegionIdSet = new HashSet<>();
	//数字格式map
	private static final Map<String, Map<String,String>> numFormatMap = new HashMap<>();

	public static final String NUMBER = "number";
	public static final String GROUP = "group";
	public static final String POINT = "point";
	
	/**
	 * Sample digit strings used as group values in numFormatMap; transformation turns GROUP_STR
	 * into ###,###,### and NO_GROUP_STR into #########.
	 */
	public static final String NO_GROUP_STR = "123456789";
	public static final String GROUP_STR = "123,456,789";
	
	
	static {
		// Plan ids listed here keep their own plan; any other id, null included, is replaced by
		// GLOBAL_PLAN_ID in getFormatByPlanIdAnNumber.
		top10RegionIdSet.add(494148073165990912L);//中国
		top10RegionIdSet.add(494161697901147136L);//美国
		top10RegionIdSet.add(494164077380137984L);//英国
		top10RegionIdSet.add(494169431241421824L);//德国
		top10RegionIdSet.add(494171866294940672L);//法国
		top10RegionIdSet.add(494173979016197120L);//印度
		top10RegionIdSet.add(686125702319208448L);//芬兰
		top10RegionIdSet.add(686114583571625984L);//挪威
		top10RegionIdSet.add(960733959111576576L);//俄罗斯
		top10RegionIdSet.add(494160745928356864L);//印尼
		 
		//在日、加、墨、巴西、巴基斯坦、埃及、泰国、中国台湾、越南、土耳其、新加坡、韩国
//		海外（不包括上过区域）
		top10RegionIdSet.add(494162640436753408L);//在日
		top10RegionIdSet.add(494152979142716416L);//加
		top10RegionIdSet.add(1666731228243474432L);//墨
		top10RegionIdSet.add(1874021170377789440L);//巴西
		top10RegionIdSet.add(1874067327911596032L);//巴基斯坦
		top10RegionIdSet.add(1874752928899759104L);//埃及
		top10RegionIdSet.add(686124145829771264L);//泰国
		top10RegionIdSet.add(1875334697090080768L);//中国台湾
		top10RegionIdSet.add(1875415327614110720L);//越南
		top10RegionIdSet.add(686124632494864384L);//土耳其
		top10RegionIdSet.add(1875463475226120192L);//新加坡
		top10RegionIdSet.add(494150401206037504L);//韩国
		
		top10RegionIdSet.add(1875490549658267648L);
		top10RegionIdSet.add(686115266798581760L);
		top10RegionIdSet.add(494170671002186752L);
		top10RegionIdSet.add(494171279167878144L);
		top10RegionIdSet.add(2071145143356952576L);
		top10RegionIdSet.add(2071152784590311424L);
		top10RegionIdSet.add(686107164627990528L);
		top10RegionIdSet.add(494172453765936128L);
		top10RegionIdSet.add(2071191652885024768L);
		top10RegionIdSet.add(494154427125509120L);
		top10RegionIdSet.add(686122168517425152L);
		top10RegionIdSet.add(2071245725429271552L);
		top10RegionIdSet.add(686123157718857728L);
		top10RegionIdSet.add(2071756777694121984L);//阿尔巴
		top10RegionIdSet.add(2071818359690186752L);//马尔马
		top10RegionIdSet.add(2071824234522479616L);//哥斯达
		top10RegionIdSet.add(2071830868228788224L);//哥伦比
		top10RegionIdSet.add(2071835821525651456L);//马拉维
		top10RegionIdSet.add(2071845802534719488L);//利比亚
		top10RegionIdSet.add(2071851730299128832L);//柬埔寨
		top10RegionIdSet.add(2071926956845586432L);//卢旺达
		
		top10RegionIdSet.add(2194937689213714432L);
		top10RegionIdSet.add(2195205416928434176L);//塞舌尔
		top10RegionIdSet.add(2195208994917408768L);//不丹
		top10RegionIdSet.add(2347142282218488832L);//哈萨
		
		// numFormatMap is keyed by the sample rendering stored as a FORMAT value, and each entry
		// splits it into a group sample, a decimal point and a thousands separator. For example,
		// 123.456.789,00 maps to group 123,456,789, point "," and sep ".". The space-grouped keys
		// store "b" as their sep value.
		Map<String, String> map1 = new HashMap<>();
		map1.put(GROUP, NO_GROUP_STR);
		map1.put(POINT, ".");
		map1.put("sep", ",");
		numFormatMap.put("123456789.00", map1);
		
		Map<String, String> map2 = new HashMap<>();
		map2.put(GROUP, NO_GROUP_STR);
		map2.put(POINT, ",");
		map2.put("sep", ".");
		numFormatMap.put("123456789,00", map2);
		
		Map<String, String> map3 = new HashMap<>();
		map3.put(GROUP, GROUP_STR);
		map3.put(POINT, ".");
		map3.put("sep", ",");
		numFormatMap.put("123,456,789.00", map3);
		
		Map<String, String> map4 = new HashMap<>();
		map4.put(GROUP, GROUP_STR);
		map4.put(POINT, ",");
		map4.put("sep", ".");
		numFormatMap.put("123.456.789,00", map4);
		
		Map<String, String> map5 = new HashMap<>();
		map5.put(GROUP, "1,2345,6789");
		map5.put(POINT, ".");
		map5.put("sep", "b");
		numFormatMap.put("1 2345 6789.00", map5);
		
		
		
		Map<String, String> map6 = new HashMap<>();
		map6.put(GROUP, "1,2345,6789");
		map6.put(POINT, ".");
		map6.put("sep", ",");
		numFormatMap.put("1,2345,6789.00", map6);
		
		
		
		Map<String, String> map7 = new HashMap<>();
		map7.put(GROUP, GROUP_STR);
		map7.put(POINT, ",");
		map7.put("sep", "b");
		numFormatMap.put("123 456 789,00", map7);
	
	}

	/**
	 * 获取货币默认格式
	 */
	public static void updateCurrencyFormatByPlanDefaultInfo(DynamicObject plan, Map<String, String> currencyFormat) {
		Long planId = plan.getLong("id");
		String planNumber = plan.getString(NUMBER);
		Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);
		// Only the first FORMAT entry is used, which is the one with the lowest FORDERSEQ for the
		// plan.
		String numFormat = formatMap.get("FORMAT").get(0);
		// numFormat must be one of the seven numFormatMap keys; any other value makes
		// getInfoFromNumFormat throw a NullPointerException.
		String numgroupformat = getInfoFromNumFormat(numFormat,"group");
		// Every numFormatMap entry has a non-empty group sample, so for a known format
		// numGroupFormat is always written, e.g. ###,###,###.
		if(StringUtils.isNotEmpty(numgroupformat)) {
			numgroupformat = transformation(numgroupformat);
			currencyFormat.put("numGroupFormat", numgroupformat);
		}
		if(null != currencyFormat){
			String numseparator = getInfoFromNumFormat(numFormat,"sep");
			String decimalPoint = getInfoFromNumFormat(numFormat,"point");
		
			// formatAllRmbSign passes both values through unchanged; with the default map they are
			// "¥," and "¥-,".
			String currPosFormat = formatAllRmbSign(formatMap.get("POS_FORMAT").get(0));
			String negativeformat = formatAllRmbSign(formatMap.get("NEG_FORMAT").get(0));
			
			String zeroShow = formatMap.get("LEADING_ZERO").get(0);
			String CNYShowPrefix = formatMap.get("SHOW_PREFIX").get(0);
			
			//demo货币
			String demoCurrency = plan.getString("demoCurrency");
			
			// Existing keys in the caller's map are overwritten; demoCurrency comes from the plan
			// record, not from the format map.
			currencyFormat.put("numSeparator", numseparator);
			currencyFormat.put("decimalPoint", decimalPoint);
			currencyFormat.put("negativeFormat", negativeformat);
			currencyFormat.put("currPosFormat", currPosFormat);
			currencyFormat.put("zeroShow", zeroShow);
			currencyFormat.put("cnyShowPrefix", CNYShowPrefix);
			currencyFormat.put("demoCurrency", demoCurrency);
			
		}
	}
	
	/**
	 * 获取数字默认格式
	 */
	public static void updateNumberFormatByPlanDefaultInfo(DynamicObject plan, Map<String, String> numberFormat) {
		Long planId = plan.getLong("id");
		String planNumber = plan.getString(NUMBER);
		Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);
		String numFormat = formatMap.get("FORMAT").get(0);
		String numgroupformat = getInfoFromNumFormat(numFormat,"group");
		if(StringUtils.isNotEmpty(numgroupformat)) {
			numgroupformat = transformation(numgroupformat);
			numberFormat.put("numGroupFormat", numgroupformat);
		}
		if(null != numberFormat){
			String numseparator = getInfoFromNumFormat(numFormat,"sep");
			String decimalpoint = getInfoFromNumFormat(numFormat,"point");
			
			// The number variant reads NEGATIVE_FORMAT instead of the currency POS_FORMAT and
			// NEG_FORMAT pair, and writes no prefix or demo currency.
			String negativeformat = formatMap.get("NEGATIVE_FORMAT").get(0);
			String zeroShow = formatMap.get("LEADING_ZERO").get(0);
			if(null != numberFormat){
				numberFormat.put("numSeparator", numseparator);
				numberFormat.put("decimalPoint", decimalpoint);			
				numberFormat.put("negativeFormat", negativeformat);
				numberFormat.put("zeroShow", zeroShow);
			}
			
		}
	}

	/**
	 * Returns the group, point or sep value for a known sample rendering; any other type yields
	 * null.
	 */
	public static String getInfoFromNumFormat(String numFormat, String type) {
		Map<String,String> map = numFormatMap.get(numFormat);
		return map.get(type);
	}
	
	
	
	/**
	 * type must be one of the nine keys that isValidFormatMap requires, because only those are
	 * sure to be present; any other key gives null and get(0) throws. The overload below starts
	 * from a bare plan id.
	 */
	public static String getDefaultInfoFromPlan(DynamicObject plan,String type) {
		Long planId = plan.getLong("id");
		String planNumber = plan.getString(NUMBER);
		Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);
		return formatMap.get(type).get(0);
	}
	
	public static String getDefaultInfoFromPlan(Long planId,String type) {
		Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, null);
		return formatMap.get(type).get(0);
	}
	
	/**
	 * 概述：获取格式 
	 * @param planId
	 * @param planNumber
	 * @return
	 */
	public static Map<String, List<String>> getFormatByPlanIdAnNumber(Long planId,String planNumber) {
		
		// An id in top10RegionIdSet is cached under its own id, while every other id shares the
		// cache entry of GLOBAL_PLAN_ID.
		if(!isTop10RegionId(planId)) {
			planId = GLOBAL_PLAN_ID;
		}
		//判断缓存是否已经生成
		Map<String, List<String>> format = FormatCache.getFormatByPlanId(planId);
		if(format==null) {
			format = getFormatPlanById(planId);
			// An incomplete result returns the default map without caching it, so the next call
			// for this plan queries the database again.
			if(!isValidFormatMap(format)) {
				return getDefaultFormatMap();
			}
			FormatCache.putFormatByPlanId(planId, format);
		}
		return format;
	}

	/**
	 * 只有有数据才向缓存写
	 * @param format
	 * @return
	 */
	private static boolean isValidFormatMap(Map<String, List<String>> format) {
		// Only key presence is checked, nine keys in all, covering date, time, number and currency
		// formats.
		if(format == null || format.size() == 0) {
			return false;
		}
		if(!format.containsKey("DATE") || !format.containsKey("TIME") || !format.containsKey("AM_PM")) {
			return false;
		}
		if(!format.containsKey("FORMAT") || !format.containsKey("LEADING_ZERO") || !format.containsKey("NEGATIVE_FORMAT")) {
			return false;
		}
		if(!format.containsKey("POS_FORMAT") || !format.containsKey("NEG_FORMAT") || !format.containsKey("SHOW_PREFIX")) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * 获取默认格式
	 */
	private static Map<String, List<String>> getDefaultFormatMap() {
		// A new map is built on every call. Its FORMAT value, 123,456,789.00, is a numFormatMap
		// key, so the update methods can split it, and each value is an immutable single-element
		// list.
		Map<String, List<String>> format = new HashMap <>();
		format.put("DATE", Collections.singletonList("yyyy/M/d"));
		format.put("TIME", Collections.singletonList("HH:mm:ss"));
		format.put("AM_PM", Collections.singletonList("上午/下午"));
		format.put("FORMAT", Collections.singletonList("123,456,789.00"));
		format.put("LEADING_ZERO", Collections.singletonList("1"));
		format.put("NEGATIVE_FORMAT", Collections.singletonList("-,"));
		format.put("POS_FORMAT", Collections.singletonList("¥,"));
		format.put("NEG_FORMAT", Collections.singletonList("¥-,"));
		format.put("SHOW_PREFIX", Collections.singletonList("1"));
		return format;
	}
	
	
	
	/**
	 * 是否应用top10方案
	 * @return
	 */
	public static boolean isTop10RegionId(Long id) {
		return top10RegionIdSet.contains(id);
	}

	/**
	 * 获取方案内容
	 * @param planId
	 * @return
	 */
	private static Map<String, List<String>> getFormatPlanById(Long planId){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT FORMATBASE.FSUBCATEGORY AS FSUBCATEGORY, FORMATBASE.FFORMAT AS FFORMAT");
		sb.append(" FROM T_INT_FORMATLOCALE FORMATLOCALE INNER JOIN T_INT_FORMATBASE FORMATBASE");
		sb.append(" ON FORMATLOCALE.FFORMATID = FORMATBASE.FID WHERE FORMATLOCALE.FPLANID = ? ORDER BY FORMATLOCALE.FORDERSEQ ASC ");
		// Rows arrive ordered by FORDERSEQ, and each FFORMAT is appended to the list for its
		// FSUBCATEGORY, so list order follows that sequence. A plan with no rows yields an empty
		// map, which isValidFormatMap rejects.
		return DB.query(DBRoute.basedata, sb.toString(), new Object[]{planId}, rs->{
				Map<String, List<String>> resultMap = new HashMap<>(16);
				while (rs.next()) {
					String subCategory = rs.getString("FSUBCATEGORY");
					String format = rs.getString("FFORMAT");
					List<String> formatList = resultMap.get(subCategory) ;
					if(formatList==null) {
						formatList  = new ArrayList<>();
					}
					formatList.add(format);
					resultMap.put(subCategory, formatList);
				}
				return resultMap;
		});
	}

	
	private static String transformation(String numberFormat) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < numberFormat.length(); i++) {
			char s = numberFormat.charAt(i);
			// eg:正则判断字符是否为整数
			Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
			boolean res = pattern.matcher(String.valueOf(s)).matches();
			if (res) {
				result.append('#');
			} else {
				result.append(String.valueOf(s));
			}
		}
		return result.toString();
	}

	/**
	 * 原样返回传入的字符串
	 * @param str
	 * @return
	 */
	public static String formatAllRmbSign(String str) {
		return str;
	}
	
}
