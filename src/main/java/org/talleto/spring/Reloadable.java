/*
 * Runtime-visible annotation for types that names a bean class, classes to initialize after, and
 * central config keys to listen on; both arrays default to empty.
 */
package org.talleto.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.talleto.config.CentralConfigKey;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Reloadable {

    Class<?> beanClass();

    Class<?>[] initAfter() default {};

    CentralConfigKey[] listenOn() default {};
}
