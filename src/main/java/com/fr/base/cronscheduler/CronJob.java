/*
 * Runs as a Quartz job that calls one configured method. It finds the method by class name, method
 * name and parameter list, gets a target object from a BeanFactory, and calls the method
 * reflectively with the configured values. execute resolves the class, picks a declared method
 * whose parameter types match the configured types in order, then passes the configured values in
 * that same order. Failures are logged and the run ends without throwing.
 */
package com.fr.base.cronscheduler;

import com.fr.base.FRContext;
import com.fr.base.cronscheduler.configure.TaskConfig;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * a cron job, invokes the configured method of a bean
 */
public class CronJob implements Job {

    /**
     * Fully qualified name, resolved again with Class.forName on every run.
     */
    private String clazzName;
    private String methodName;
    /**
     * Order matters: entry i is matched against parameter i and also supplies argument i.
     */
    private List<TaskConfig.Param> methodParams;
    /**
     * Supplies the receiver for each call; for a static method, invoke ignores the receiver.
     */
    private BeanFactory beanFactory;

    public CronJob(String clazzName, String methodName, List<TaskConfig.Param> methodParams, BeanFactory beanFactory) {
        this.clazzName = clazzName;
        this.methodName = methodName;
        this.methodParams = methodParams;
        this.beanFactory = beanFactory;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        Class clazz = null;
        try {
            clazz = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error("error forName class: " + clazzName, e);
        }
        Method sameMethod = getSameMethod(clazz, methodName, methodParams);
        if (sameMethod == null) {
            FRContext.getLogger().error("not found method: " + methodName);
            return;
        }
        // Looked up anew on every run, so whether the same object is reused depends on the
        // factory; SimpleBeanFactory creates a fresh instance each time.
        Object bean = beanFactory.get(clazz);
        try {
            // Any exception from the call is caught and logged below, including one thrown by the
            // target method and wrapped by invoke, so Quartz never sees a failed run.
            sameMethod.invoke(bean, getParamValue(methodParams).toArray());
        } catch (Exception e) {
            FRContext.getLogger().error("error to object" + bean + "invoke method: " + sameMethod.getName(), e);
        }

    }

    /**
     * Searches only methods declared on the class itself, not inherited ones. If several overloads
     * match, the last one listed by getDeclaredMethods wins, and null means no match.
     */
    private Method getSameMethod(Class clazz, String name, List<TaskConfig.Param> methodParams) {
        Method result = null;
        for (Method declaredMethod : clazz.getDeclaredMethods()) {
            if (declaredMethod.getName().equals(name)) {
                Class<?>[] parameterTypes = declaredMethod.getParameterTypes();
                if (parameterTypes.length == methodParams.size()) {
                    boolean same = true;
                    for (int i = 0; i < parameterTypes.length; i++) {
                        if (!isSameType(parameterTypes[i], methodParams.get(i).getType())) {
                            same = false;
                            break;
                        }
                    }
                    if (same) {
                        result = declaredMethod;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A primitive parameter matches only its wrapper, e.g. int with Integer and long with Long,
     * because configured values are boxed objects. A reference type must be exactly equal, so a
     * String parameter does not match a configured Object.
     */
    private boolean isSameType(Class<?> type1, Class<?> type2) {
        if (type1.isPrimitive()) {
            if (type1.equals(byte.class)) {
                return Byte.class.equals(type2);
            } else if (type1.equals(boolean.class)) {
                return Boolean.class.equals(type2);
            } else if (type1.equals(char.class)) {
                return Character.class.equals(type2);
            } else if (type1.equals(short.class)) {
                return Short.class.equals(type2);
            } else if (type1.equals(int.class)) {
                return Integer.class.equals(type2);
            } else if (type1.equals(long.class)) {
                return Long.class.equals(type2);
            } else if (type1.equals(float.class)) {
                return Float.class.equals(type2);
            } else if (type1.equals(double.class)) {
                return Double.class.equals(type2);
            }
            return Object.class.equals(type2);
        } else {
            return type1.equals(type2);
        }
    }

    private List<Object> getParamValue(List<TaskConfig.Param> methodParams) {
        List<Object> valueList = new ArrayList<Object>();
        for (TaskConfig.Param methodParam : methodParams) {
            valueList.add(methodParam.getValue());
        }
        return valueList;
    }

}
