/*
 * Accepts an event exactly when the JSON console filter denies it, so the standard console format
 * and the JSON format never both take the same event.
 */
package org.talleto.logging.filters;

import ch.qos.logback.core.filter.AbstractMatcherFilter;
import ch.qos.logback.core.spi.FilterReply;

public class ConsoleStandardFormatFilter extends AbstractMatcherFilter {
    private final ConsoleJsonFormatFilter jsonFormatFilter = new ConsoleJsonFormatFilter();

    @Override
    public FilterReply decide(Object event) {
        if (jsonFormatFilter.decide(event) == FilterReply.ACCEPT) {
            return FilterReply.DENY;
        }
        return FilterReply.ACCEPT;
    }
}
