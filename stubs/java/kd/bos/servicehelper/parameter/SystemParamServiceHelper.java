// Stand-in for the platform class kd.bos.servicehelper.parameter.SystemParamServiceHelper: the public system parameters that the host runner sets.
package kd.bos.servicehelper.parameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PUBLIC_PARAMETERS = Collections.synchronizedMap(new HashMap<>());

    public static Object loadPublicParameterFromCache(String paramKey) {
        return PUBLIC_PARAMETERS.get(paramKey);
    }

    /** Sets a public parameter: the host runner's hook. */
    public static void setPublicParameter(String paramKey, Object value) {
        PUBLIC_PARAMETERS.put(paramKey, value);
    }
}
