/*
 * Hands Quartz prebuilt CronJob instances instead of letting it instantiate job classes. put
 * registers one CronJob per configured method in a static map shared by every factory instance,
 * and newJob looks one up each time a trigger fires, so registration has to come first.
 */
package com.fr.base.cronscheduler;

import com.fr.base.cronscheduler.configure.TaskConfig;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * an implement of third job factory, use for find same job.
 */
public class CronJobFactory implements JobFactory {

    /**
     * key: className|methodName
     * value: job
     */
    private static final Map<String, CronJob> jobMap = new HashMap<String, CronJob>();

    /**
     * A later put for the same class and method name replaces the earlier job, so overloads
     * sharing a name keep only the last one.
     */
    public static void put(TaskConfig taskConfig, BeanFactory beanFactory) {
        String clazz = taskConfig.getClazz();
        List<TaskConfig.MethodConfig> methodConfigs = taskConfig.getMethodConfigs();
        for (TaskConfig.MethodConfig methodConfig : methodConfigs) {
            String methodName = methodConfig.getName();
            List<TaskConfig.Param> params = methodConfig.getParams();
            CronJob cronJob = new CronJob(clazz, methodName, params, beanFactory);
            jobMap.put(getKey(clazz, methodName), cronJob);
        }
    }

    private static String getKey(String clazz, String method) {
        return clazz + "|" + method;
    }

    /**
     * Returns the same CronJob object on every firing. The data map's clazzName and methodName,
     * e.g. com.a.B and run, form the key com.a.B|run; an unregistered pair yields null.
     */
    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        JobDataMap jobDataMap = bundle.getJobDetail().getJobDataMap();
        String clazz = jobDataMap.getString("clazzName");
        String methodName = jobDataMap.getString("methodName");
        return jobMap.get(getKey(clazz, methodName));
    }
}
