// Stand-in for the platform class kd.bos.schedule.api.PlanInfo: a schedule plan of a job, kept as the property values of its sch_schedule entity.
package kd.bos.schedule.api;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlanInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setJobId(String jobId) {
        values.put("job", jobId);
    }

    public void setName(String name) {
        values.put("name", name);
    }

    public void setNumber(String number) {
        values.put("number", number);
    }

    public void setStartTime(Calendar startTime) {
        values.put("starttime", startTime.getTime());
    }

    public void setEndTime(Calendar endTime) {
        values.put("endtime", endTime.getTime());
    }

    public void setCronExpression(String cronExpression) {
        values.put("cronexpression", cronExpression);
    }

    public void setDaysExp(String daysExp) {
        values.put("daysexp", daysExp);
    }

    public void setEnable(boolean enable) {
        values.put("status", enable);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
