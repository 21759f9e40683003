package com.fr.base.cronscheduler.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method to be called on a cron schedule, with the given parameter values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Scheduler {

    /**
     * A quartz cron expression, for example "0 0/5 * * * ?".
     */
    String cron();

    /**
     * One value per method parameter, in order, converted by ParamType.
     */
    String[] params() default {};
}
