// Stand-in for the platform class kd.bos.schedule.api.JobInfo: a job definition, kept as the property values of its sch_job entity.
package kd.bos.schedule.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class JobInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setId(String id) {
        values.put("id", id);
    }

    public void setAppId(String appId) {
        values.put("appid", appId);
    }

    public void setJobType(JobType jobType) {
        values.put("jobtype", jobType.name());
    }

    public void setName(String name) {
        values.put("name", name);
    }

    public void setNumber(String number) {
        values.put("number", number);
    }

    public void setTaskClassname(String taskClassname) {
        values.put("taskclassname", taskClassname);
    }

    public void setEnable(boolean enable) {
        values.put("enable", enable);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
