/*
 * Stand-in for the JFBus broker connection that the excluded JfbusConfiguration makes: under the same
 * condition (artifactory.jfbus.working.mode not OFF, default OFF) it gives the context the in-memory
 * EventingFacade stand-in. Marked @Fallback: a caller may register its own broker instead.
 */
package org.talleto.jfbus;

import org.jfrog.eventing.facade.EventingFacade;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Fallback;
import org.springframework.core.type.AnnotatedTypeMetadata;

@Configuration
@Conditional(InMemoryJfbusConfiguration.WorkingModeOn.class)
public class InMemoryJfbusConfiguration {

    @Bean
    @Fallback
    public EventingFacade jfbusEventingClient() {
        return new EventingFacade();
    }

    static class WorkingModeOn implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            return !"OFF".equals(context.getEnvironment().getProperty("artifactory.jfbus.working.mode", "OFF"));
        }
    }
}
