package com.fr.base.cronscheduler.configure;

import java.util.List;

/**
 * The scheduled methods of one class.
 */
public class TaskConfig {

    /**
     * Fully qualified class name.
     */
    private String clazz;
    /**
     * Kept as given, not copied; changes to the caller's list show here.
     */
    private List<MethodConfig> methodConfigs;

    /**
     * Both values are stored as passed; nothing is checked.
     */
    public TaskConfig(String clazz, List<MethodConfig> methodConfigs) {
        this.clazz = clazz;
        this.methodConfigs = methodConfigs;
    }

    public String getClazz() {
        return clazz;
    }

    public List<MethodConfig> getMethodConfigs() {
        return methodConfigs;
    }

    /**
     * One scheduled method: its name, its cron expression and the values it is called with.
     */
    public static class MethodConfig {

        private String name;
        private String cronExpression;
        /**
         * One entry per method parameter, in the order of the parameters.
         */
        private List<Param> params;

        public MethodConfig(String name, String cronExpression, List<Param> params) {
            this.name = name;
            this.cronExpression = cronExpression;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public String getCronExpression() {
            return cronExpression;
        }

        public List<Param> getParams() {
            return params;
        }
    }

    /**
     * One argument: its boxed or reference type and its value.
     */
    public static class Param {

        /**
         * The boxed or reference class; the value is already converted to it.
         */
        private Class<?> type;
        private Object value;

        public Param(Class<?> type, Object value) {
            this.type = type;
            this.value = value;
        }

        public Class<?> getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }
}
