package com.fr.base.cronscheduler;

import com.fr.base.FRContext;
import com.fr.base.cronscheduler.annotation.AnnotationScanner;
import com.fr.base.cronscheduler.configure.TaskConfig;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

/**
 * Starts and stops the quartz scheduler that calls the methods annotated with Scheduler.
 */
public class CronScheduler {

    /**
     * Null before start and after stop; start and stop both synchronize on the class.
     */
    private static Scheduler scheduler;

    /**
     * Scans the annotated methods, registers their jobs and schedules each on its cron
     * expression. Failures are logged; a method that cannot be scheduled is skipped.
     */
    public static synchronized void start() {
        // Its own properties keep this scheduler apart from any quartz.properties: two worker
        // threads and jobs held in memory, so nothing scheduled survives a restart.
        Properties properties = new Properties();
        properties.setProperty("org.quartz.scheduler.instanceName", "CronScheduler");
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        properties.setProperty("org.quartz.threadPool.threadCount", "2");
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        try {
            scheduler = new StdSchedulerFactory(properties).getScheduler();
            // The job factory is set before any job is scheduled, so every job instance comes from
            // it.
            scheduler.setJobFactory(new CronJobFactory());
            for (TaskConfig taskConfig : AnnotationScanner.scan()) {
                // Each scanned class gets its bean factory before its methods are scheduled.
                CronJobFactory.put(taskConfig, new SimpleBeanFactory());
                for (TaskConfig.MethodConfig methodConfig : taskConfig.getMethodConfigs()) {
                    schedule(taskConfig.getClazz(), methodConfig);
                }
            }
            // Triggers fire only after this call; the jobs are all registered before it.
            scheduler.start();
        } catch (SchedulerException e) {
            FRContext.getLogger().error("error to start CronScheduler", e);
        }
    }

    private static void schedule(String clazzName, TaskConfig.MethodConfig methodConfig) {
        // The job data carry only the class and method names.
        JobDetail jobDetail = JobBuilder.newJob(CronJob.class)
                .usingJobData("clazzName", clazzName)
                .usingJobData("methodName", methodConfig.getName())
                .build();
        // Neither job nor trigger is given a name, so quartz makes unique ones; a method listed
        // twice is scheduled twice.
        Trigger trigger = TriggerBuilder.newTrigger()
                .withSchedule(CronScheduleBuilder.cronSchedule(methodConfig.getCronExpression()))
                .build();
        try {
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            FRContext.getLogger().error("error to schedule method: " + clazzName + "." + methodConfig.getName(), e);
        }
    }

    /**
     * Stops the scheduler without waiting for running jobs.
     */
    public static synchronized void stop() {
        if (scheduler == null) {
            return;
        }
        try {
            scheduler.shutdown();
        } catch (SchedulerException e) {
            FRContext.getLogger().error("error to stop CronScheduler", e);
        }
        // Cleared so that a later start builds a new scheduler and a second stop does nothing.
        scheduler = null;
    }
}
