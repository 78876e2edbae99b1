/*
 * Turns the per-thread list of repository accesses into call-home events once a response is known.
 * Each MetricsInfo entry becomes one CallHomeDataModel. The request supplies the user agent,
 * content length and remote address, and the response supplies the status code and response
 * length.
 */
package org.talleto.metrics;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.talleto.api.repo.RepositoryService;
import org.talleto.metrics.callhome.CallHomeDataModel;
import org.talleto.metrics.callhome.CallHomeMetrics;
import org.talleto.util.HttpUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class MetricsListenerService {
    private static final String SERVICE = "artifactory";
    private static final String UPLOAD_ACTION = "UPLOAD";
    private static final String DOWNLOAD_ACTION = "DOWNLOAD";
    private static final String NO_CONTENT = "_NO_CONTENT";

    RepositoryService repositoryService;
    CallHomeMetrics callHomeMetrics;

    @Autowired
    public MetricsListenerService(RepositoryService repositoryService, CallHomeMetrics callHomeMetrics) {
        this.repositoryService = repositoryService;
        this.callHomeMetrics = callHomeMetrics;
    }

    /**
     * Does nothing when no MetricsInfo list was stored for the current thread.
     */
    public void send(int statusCode, long responseContentLength, HttpServletRequest request) {
        List<MetricsInfo> repoInfoList = MetricsThreadLocal.getMetricsInfoList();
        if (null == repoInfoList) return;
        try {
            for (MetricsInfo repoInfo : repoInfoList) {
                String packageType = repoInfo.getRepoType();
                String action = repoInfo.getAction();
                String repoType = repoInfo.getRepoClass();
                // The request-level values are read again for each entry but are the same for
                // every entry.
                String userAgent = request.getHeader("User-Agent");
                Long requestContentLength = HttpUtils.getContentLength(request);
                String remoteAddress = HttpUtils.getRemoteClientAddress(request);

                // Replaces the last two digits with asterisks, so 404 becomes "4**" and 200
                // becomes "2**".
                String statusFamily = StringUtils.isNotBlank(String.valueOf(statusCode)) ? String.valueOf(statusCode).replaceFirst(".{2}$", "**") : "NA";

                // A leading slash is stripped before the tool name is derived. The tool is the
                // text before the first "/" and then before the first space, so "tool/1.0 (x)"
                // gives "tool".
                if (StringUtils.isNotBlank(userAgent) && userAgent.startsWith("/")) {
                    userAgent = userAgent.substring(1);
                }
                action = transformActionName(action, requestContentLength, responseContentLength);
                CallHomeDataModel metricsObject = CallHomeDataModel.builder()
                        .service(SERVICE)
                        .action(action)
                        .statusCode(statusCode)
                        .statusFamily(statusFamily)
                        .tool(StringUtils.substringBefore(StringUtils.substringBefore(userAgent, "/"), " "))
                        .remoteAddress(remoteAddress)
                        .packageType(packageType)
                        .repoType(repoType)
                        .userAgent(userAgent)
                        .requestContentLength(requestContentLength)
                        .responseContentLength(responseContentLength)
                        .build();
                // Without a CallHomeMetrics bean, events are built but not sent.
                if (callHomeMetrics != null) {
                    callHomeMetrics.send(metricsObject);
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so any exception is only logged and stops the
            // remaining entries from being sent.
            log.warn("Could not collect data for call home, {}", e.getMessage(), e);
        }
    }

    /**
     * request content length is added for no content upload cases
     * response content length is added for no content download cases
     */
    public String transformActionName(String action, Long requestContentLength, long responseContentLength) {
        // Matching is case-insensitive, and the suffix is appended to the action as given. For
        // example, "upload" with a request length of -1 becomes "upload_NO_CONTENT". A null
        // request length never marks an upload as no-content.
        boolean isNoContentUpload = UPLOAD_ACTION.equalsIgnoreCase(action) && requestContentLength != null && requestContentLength.equals(-1L);
        boolean isNoContentDownload = DOWNLOAD_ACTION.equalsIgnoreCase(action) && responseContentLength == -1L;

        if (isNoContentUpload || isNoContentDownload) {
            action = action + NO_CONTENT;
        }
        return action;
    }
}
