/*
 * Builds task configurations from the methods that carry the Scheduler annotation, on the classes
 * PackageScanner returns. For each class it keeps the annotated methods whose cron expression is
 * valid and whose parameters can all be converted from the annotation's string values. It emits a
 * TaskConfig only when at least one method qualifies.
 */
package com.fr.base.cronscheduler.annotation;

import com.fr.base.FRContext;
import com.fr.base.cronscheduler.configure.ParamType;
import com.fr.base.cronscheduler.configure.TaskConfig;
import org.quartz.CronExpression;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AnnotationScanner {

    public static List<TaskConfig> scan() {
        List<TaskConfig> taskConfigs = new ArrayList<TaskConfig>();
        for (Class clazz : PackageScanner.getClasses()) {
            String clazzName = clazz.getName();
            List<TaskConfig.MethodConfig> methodConfigs = getMethodConfigs(clazz.getDeclaredMethods());
            if (!methodConfigs.isEmpty()) {
                taskConfigs.add(new TaskConfig(clazzName, methodConfigs));
            }
        }
        return taskConfigs;
    }

    private static List<TaskConfig.MethodConfig> getMethodConfigs(Method[] methods) {
        List<TaskConfig.MethodConfig> methodConfigs = new ArrayList<TaskConfig.MethodConfig>();
        for (Method method : methods) {
            Scheduler annotation = method.getAnnotation(Scheduler.class);
            if (annotation == null) {
                continue;
            }
            String cronExpression = annotation.cron();
            // Checked with Quartz's own parser, so an unparseable expression is logged and the
            // method skipped here.
            if (!CronExpression.isValidExpression(cronExpression)) {
                FRContext.getLogger().error("cronExpression: " + cronExpression + "is invalid expression in method: " + method);
                continue;
            }
            String[] params = annotation.params();
            Class<?>[] parameterTypes = method.getParameterTypes();
            // A count mismatch between params and the method's parameters drops the method without
            // any log entry.
            if (parameterTypes.length == params.length) {
                List<TaskConfig.Param> methodParams = getMethodParams(parameterTypes, params);
                if (methodParams == null) {
                    FRContext.getLogger().error("CronScheduler can't support this type, method: " + method);
                    continue;
                }
                methodConfigs.add(new TaskConfig.MethodConfig(method.getName(), cronExpression, methodParams));
            }
        }
        return methodConfigs;
    }

    private static List<TaskConfig.Param> getMethodParams(Class<?>[] parameterTypes, String[] params) {
        List<TaskConfig.Param> param = new ArrayList<TaskConfig.Param>();
        int i = 0;
        for (Class<?> parameterType : parameterTypes) {
            // Keyed by the lowercased simple name, e.g. int gives "int" and Integer gives
            // "integer". CronJob later compares the stored type with the method's parameters, so
            // for a primitive parameter it must be the wrapper class.
            ParamType lookupType = ParamType.lookup(parameterType.getSimpleName().toLowerCase());
            if (lookupType != null) {
                Object value = lookupType.convert(params[i++]);
                param.add(new TaskConfig.Param(lookupType.getType(), value));
            }
        }
        // i counts only recognized types, so one unknown type leaves it short: for (int, Foo) i
        // ends at 1, not 2, and null is returned.
        return i == parameterTypes.length ? param : null;
    }

}
