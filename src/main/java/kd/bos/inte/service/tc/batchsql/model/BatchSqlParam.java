/*
 * The product and locale of a language batch script, read from its file name, which has the form
 * [<prefix>_]<product>_<language>_<region>.sql, e.g. tc_batchsql_demo_fr_FR.sql (product demo, locale fr_FR).
 */
package kd.bos.inte.service.tc.batchsql.model;

public class BatchSqlParam {
    private final String domainProduct;
    private final String lang;

    public BatchSqlParam(String sqlFileName) {
        String name = sqlFileName.substring(sqlFileName.lastIndexOf('/') + 1);
        String[] parts = name.endsWith(".sql") ? name.substring(0, name.length() - 4).split("_") : new String[0];
        if (parts.length < 3) {
            throw new IllegalArgumentException("not a language batch script name: " + sqlFileName);
        }
        domainProduct = parts[parts.length - 3];
        lang = parts[parts.length - 2] + "_" + parts[parts.length - 1];
    }

    public String getDomainProduct() {
        return domainProduct;
    }

    public String getLang() {
        return lang;
    }
}
