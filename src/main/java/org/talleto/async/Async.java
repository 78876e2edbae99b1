package org.talleto.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the annotated bean method asynchronously (enabled by the start context's {@code @EnableAsync}).
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Async {

    boolean delayUntilAfterCommit() default false;

    boolean authenticateAsSystem() default false;
}
