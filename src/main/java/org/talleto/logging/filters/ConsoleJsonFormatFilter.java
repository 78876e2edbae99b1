/*
 * Decides whether console log events pass, using one boolean read once from the system config
 * found under the detected home directory and cached in a static field that every instance shares.
 * If the config cannot be read, a system property is used instead, and if that is also absent the
 * process is terminated.
 */
package org.talleto.logging.filters;

import ch.qos.logback.core.filter.AbstractMatcherFilter;
import ch.qos.logback.core.spi.FilterReply;

import com.jfrog.sysconf.SysConfig;

public class ConsoleJsonFormatFilter extends AbstractMatcherFilter {
    /**
     * Read with a default of false, so a config without this key turns console JSON logging off.
     */
    static final String ENABLE_CONSOLE_LOG_PRO_NAME = "shared.logging.enableJsonConsoleLogAppenders";
    /**
     * Null means the setting has not been resolved yet. After it is set, decide never consults the
     * config again.
     */
    public static volatile Boolean isEnabled = null;

    @Override
    public FilterReply decide(Object event) {
        if (isConsoleJsonLogEnabled()) {
            return FilterReply.ACCEPT;
        }
        return FilterReply.DENY;
    }

    private boolean isConsoleJsonLogEnabled() {
        // The second null check inside the lock keeps threads that were waiting from reading the
        // config again.
        if (isEnabled == null) {
            synchronized (this) {
                if (isEnabled == null) {
                    try {
                        isEnabled = new SysConfig.Builder()
                                .withHome(SysConfig.detectAbsoluteHomeDir().getAbsolutePath())
                                .build()
                                .getBoolean(ENABLE_CONSOLE_LOG_PRO_NAME, false);
                    } catch (Exception e) {
                        // If we got here we will try to pick up the setting directly from the system properties.
                        // This is to handle the case of config-error
                        String forceConsoleJsonLog = System.getProperty("FORCE_CONSOLE_JSON_LOG");
                        if (forceConsoleJsonLog != null) {
                            // Only the exact value "true" enables JSON output. Any other non-null
                            // value disables it, and the error path below is skipped.
                            isEnabled = forceConsoleJsonLog.equals("true");
                            return isEnabled;
                        }
                        isEnabled = false;
                        System.err.println(
                                "Error has occurred while reading system.yaml config. " +
                                        "could not determine console logs format." + e.getMessage());
                        System.exit(1);
                    }
                }
            }
        }
        return isEnabled;
    }
}
