// Stand-in for the platform class kd.bos.db.DBRoute: names a database route; every route of the stand-in
// leads to the one H2 database, so the route key is not kept.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute("basedata");
    public static final DBRoute meta = new DBRoute("meta");
    public static final DBRoute base = new DBRoute("base");

    public DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
