// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: returns the text given, formatted with its args.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
