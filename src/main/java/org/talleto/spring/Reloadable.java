package org.talleto.spring;

import org.talleto.config.CentralConfigKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Reloadable {

    Class<?> beanClass();

    Class<?>[] initAfter() default {};

    CentralConfigKey[] listenOn() default {};
}
