package com.fr.base.cronscheduler;

/**
 * for get beans by clazz
 */
public interface BeanFactory {

    <T> T get(Class<T> clazz);
}
