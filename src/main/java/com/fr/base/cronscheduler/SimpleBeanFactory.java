package com.fr.base.cronscheduler;

import com.fr.base.FRContext;

/**
 * Default BeanFactory implement
 * Use new keyword to create bean
 */
public class SimpleBeanFactory implements BeanFactory {
    /**
     * Requires an accessible no-arg constructor. Any failure is logged without the exception and
     * returns null.
     */
    @Override
    public <T> T get(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error("error to new instance: " + clazz.getName());
        }
        return null;
    }
}
