// Stand-in for the platform class kd.bos.schedule.server.JobDispatcherProxy: keeps jobs and plans as sch_job / sch_schedule entities in host.Store and runs a job's task in the background.
package kd.bos.schedule.server;

import java.util.HashMap;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;

public class JobDispatcherProxy {

    public String createJob(JobInfo job) {
        DynamicObject object = Store.newObject("sch_job");
        job.getValues().forEach(object::set);
        Store.save(object);
        return object.getString("id");
    }

    public void deleteJob(String jobId) {
        Store.delete("sch_job", jobId);
    }

    public void createPlan(PlanInfo plan) {
        DynamicObject object = Store.newObject("sch_schedule");
        plan.getValues().forEach(object::set);
        Store.save(object);
    }

    public void deletePlan(String planId) {
        Store.delete("sch_schedule", planId);
    }

    /** Runs the job's task once, at once, on a pool thread with the caller's request context. */
    public void dispatch(String jobId) {
        DynamicObject job = Store.find("sch_job", jobId);
        if (job == null) {
            throw new IllegalArgumentException("no job " + jobId);
        }
        String className = job.getString("taskclassname");
        ThreadPools.executeOnceIncludeRequestContext(job.getString("number"), () -> {
            try {
                AbstractTask task = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
                task.execute(RequestContext.get(), new HashMap<>());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot run task " + className, e);
            }
        });
    }
}
