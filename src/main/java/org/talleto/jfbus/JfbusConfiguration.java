/*
 * Wires the JFBus event client into Spring when the working-mode property is anything other than
 * OFF. The constructor resolves the broker URL once, either from its own property or from the
 * router URL plus the service path. The Spring beans then chain through parameter injection. The
 * HTTP-level RestClient carries a pooled Apache client whose interceptors add an access token and
 * tracing headers to each request. The broker client wraps that RestClient, and the eventing
 * facade wraps the broker client together with the shared tenant context provider.
 */
package org.talleto.jfbus;

import com.google.common.base.Strings;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.talleto.api.config.CentralConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.common.ConstantValues;
import org.talleto.http.AccessTokenSupplier;
import org.talleto.http.ArtifactoryTracerHeaderInjector;
import org.talleto.http.AuthorizationHeaderInterceptor;
import org.talleto.http.TracingHttpRequestInterceptor;
import org.talleto.opentracing.ArtifactoryTracer;
import org.talleto.security.access.AccessService;
import org.talleto.spring.ConditionalOnExpression;
import org.talleto.tenant.ArtifactoryDefaultTenantContextProvider;
import org.jfrog.client5.http.HttpBuilder;
import org.jfrog.eventing.facade.EventingFacade;
import org.jfrog.eventing.facade.impl.jfbus.JfbusEventingFacade;
import org.jfrog.eventing.jfbus.client.JfbusBrokerClient;
import org.jfrog.eventing.jfbus.client.JfbusBrokerRestClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClient;

/**
 * The condition defaults the working mode to OFF, so without the property none of these beans
 * exist.
 */
@Slf4j
@Configuration
@ConditionalOnExpression("'${artifactory.jfbus.working.mode:OFF}' != 'OFF'")
public class JfbusConfiguration {
    public static final String JFBUS_SERVICE_NAME = "jfbus";
    /**
     * Appended as-is to the router URL when no explicit broker URL is given, so broker request
     * paths sit under the "/jfbus/" segment.
     */
    private static final String JFBUS_SERVICE_PATH = "/" + JFBUS_SERVICE_NAME + "/";
    private static final String INTERNAL_JFBUS_SCOPE = "internal:event-stream:x";
    /**
     * Tokens for broker calls are requested with this audience and the internal scope above.
     */
    private static final String JFBUS_AUDIENCE = JFBUS_SERVICE_NAME + "@*";
    private final String brokerUrl;
    private final ArtifactoryDefaultTenantContextProvider artifactoryDefaultTenantContextProvider;
    private final AccessService accessService;

    JfbusConfiguration(AccessService accessService, CentralConfigService configService,
                       @Value("${artifactory.jfbus.broker.url:}") String brokerUrl) {
        // A non-null, non-empty explicit broker URL wins; otherwise the router URL must be
        // non-null or construction throws NullPointerException with "routerUrl is required", which
        // stops this configuration from being created.
        this.brokerUrl = !Strings.isNullOrEmpty(brokerUrl) ? brokerUrl :
                Objects.requireNonNull(configService.getSystemConfiguration().getRouterUrl(), "routerUrl is required") +
                        JFBUS_SERVICE_PATH;
        this.accessService = accessService;
        // Created once here and shared by the facade bean below, so every facade built from this
        // configuration uses the same provider instance.
        artifactoryDefaultTenantContextProvider = new ArtifactoryDefaultTenantContextProvider(accessService);
        log.info("JFBus broker URL set to {}", this.brokerUrl);
    }

    @Bean
    public EventingFacade jfbusEventingClient(JfbusBrokerClient brokerClient) {
        // The broker client comes from the jfbusBrokerClient bean, so the facade reaches the
        // broker through the RestClient built in jfbusRestClient.
        return JfbusEventingFacade.builder()
                .brokerClient(brokerClient)
                .tenantContextProvider(artifactoryDefaultTenantContextProvider)
                .callerUserAgent(ConstantValues.jfrogUserAgentDefaultURL.getString())
                .serviceName("artifactory")
                .build();
    }

    @Bean
    public RestClient jfbusRestClient(
            @Value("${artifactory.jfbus.access.token.expiration.time.millis:7200000}") long accessTokenExpirationMillis,
            @Value("${artifactory.jfbus.broker.max.http.connections:100}") int maxHttpConnections,
            @Value("${artifactory.jfbus.broker.max.per.route:20}") int maxPerRoute) {
        // The access client is passed as a method reference rather than a resolved instance; the
        // token lifetime defaults to 7200000 ms, which is two hours.
        AccessTokenSupplier tokenSupplier = new AccessTokenSupplier(accessService::getAccessClient, accessTokenExpirationMillis, JFBUS_AUDIENCE, INTERNAL_JFBUS_SCOPE);
        HttpRequestInterceptor authInterceptor = new AuthorizationHeaderInterceptor(tokenSupplier);
        // The tracer is fetched from the application context here instead of being a parameter of
        // this bean method.
        ArtifactoryTracer artifactoryTracer = ContextHelper.get().beanForType(ArtifactoryTracer.class);
        HttpRequestInterceptor tracingInterceptor = new TracingHttpRequestInterceptor(new ArtifactoryTracerHeaderInjector(artifactoryTracer));
        // Pool limits default to 100 connections in total and 20 per route; the authorization
        // interceptor is registered before the tracing one.
        CloseableHttpClient httpClient5 = new HttpBuilder()
                .maxTotalConnections(maxHttpConnections)
                .maxConnectionsPerRoute(maxPerRoute)
                .addRequestInterceptor(authInterceptor)
                .addRequestInterceptor(tracingInterceptor)
                .build();

        // Relative paths used by the broker client resolve against the broker URL fixed in the
        // constructor.
        return RestClient.builder()
                .baseUrl(brokerUrl)
                .requestFactory(new HttpComponentsClientHttpRequestFactory(httpClient5))
                .build();
    }

    /**
     * Spring passes in the RestClient bean built above, matched by type.
     */
    @Bean
    public JfbusBrokerClient jfbusBrokerClient(RestClient jfbusRestClient) {
        return new JfbusBrokerRestClient(jfbusRestClient);
    }

}
