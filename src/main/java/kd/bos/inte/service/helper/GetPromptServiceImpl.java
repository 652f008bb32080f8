/*
 * Builds the prompt-word file of one project and language from T_INT_PromptWordTran_L: a JSON object of
 * resource id -> translation, in resource id order. Answers with the file's content and MD5, or only says that
 * it is unchanged (changed = false) when the caller's MD5 already matches.
 */
package kd.bos.inte.service.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;

public class GetPromptServiceImpl {

    public ApiResult getPrompt(String fileName, String md5, String lanNum, String projectNum) {
        Map<String, String> words = DB.query(DBRoute.basedata, "SELECT FResID, FTranslation FROM T_INT_PromptWordTran_L"
                + " WHERE FLocaleID = ? AND FProjectNumber = ? ORDER BY FResID", new Object[]{lanNum, projectNum}, rs -> {
            Map<String, String> map = new LinkedHashMap<>();
            while (rs.next()) {
                map.put(rs.getString(1), rs.getString(2));
            }
            return map;
        });
        String content = JSON.toJSONString(words);
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String fileMd5 = hex.toString();
        Map<String, Object> result = new HashMap<>();
        result.put("fileName", fileName);
        result.put("md5", fileMd5);
        boolean changed = !fileMd5.equalsIgnoreCase(md5);
        result.put("changed", changed);
        if (changed) {
            result.put("content", content);
        }
        return ApiResult.success(result);
    }
}
