/*
 * Sends an HTTP request on a blocking connection, header first and then any entity, and tracks in
 * the context which connection is used and whether the request counts as sent. When the entity
 * upload throws an I/O error, it checks briefly for a response the server has already sent, and
 * returns that response in place of the error.
 */
package org.talleto.util;

import java.io.IOException;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request executor that, when sending the request entity fails with an I/O error, returns the server's
 * early response if one is already available instead of rethrowing.
 * Returning {@code null} means "no early response," not "request not sent."
 * A request that expects a continue takes the standard handshake instead.
 */
public class EarlyResponseAwareRequestExecutor extends HttpRequestExecutor {

    /**
     * Wait passed to isResponseAvailable, so the check barely blocks, and a server that has not
     * yet replied counts as having no early response.
     */
    public static final int NON_BLOCKING_POLL_MS = 1;
    private static final Logger log = LoggerFactory.getLogger(EarlyResponseAwareRequestExecutor.class);

    protected HttpResponse doSendRequest(HttpRequest request, HttpClientConnection conn, HttpContext context)
            throws IOException, HttpException {
        if (request instanceof HttpEntityEnclosingRequest entityRequest && entityRequest.expectContinue()) {
            return super.doSendRequest(request, conn, context);
        }
        context.setAttribute(HttpCoreContext.HTTP_CONNECTION, conn);
        // Stays false until the entity is fully flushed or an early response is taken.
        context.setAttribute(HttpCoreContext.HTTP_REQ_SENT, Boolean.FALSE);

        conn.sendRequestHeader(request);
        conn.flush();

        if (request instanceof HttpEntityEnclosingRequest) {
            try {
                conn.sendRequestEntity((HttpEntityEnclosingRequest) request);
                conn.flush();
            } catch (IOException e) {
                try {
                    if (conn.isResponseAvailable(NON_BLOCKING_POLL_MS)) {
                        HttpResponse earlyResponse = conn.receiveResponseHeader();
                        // The parent's check skips reading a body for replies that cannot carry
                        // one, such as those to HEAD or with status 204 or 304.
                        if (canResponseHaveBody(request, earlyResponse)) {
                            conn.receiveResponseEntity(earlyResponse);
                        }
                        context.setAttribute(HttpCoreContext.HTTP_REQ_SENT, Boolean.TRUE);
                        return earlyResponse;
                    }
                } catch (IOException e2) {
                    log.debug("Failed to read early response after upload I/O failure", e2);
                    // The read failure is attached to the original upload error, which is what the
                    // caller receives.
                    e.addSuppressed(e2);
                }
                throw e;
            }
        }

        context.setAttribute(HttpCoreContext.HTTP_REQ_SENT, Boolean.TRUE);
        // Null makes the parent's execute read the response itself.
        return null;
    }
}
