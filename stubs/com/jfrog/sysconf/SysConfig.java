/*
 * Stand-in for the maker's system.yaml reader (com.jfrog.sysconf): reads <home>/etc/system.yaml with snakeyaml
 * and flattens its keys with dots. Only the members that this project calls.
 */
package com.jfrog.sysconf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.yaml.snakeyaml.Yaml;

public class SysConfig {

    private final Map<String, String> values;

    private SysConfig(Map<String, String> values) {
        this.values = values;
    }

    /**
     * The home folder: the system property {@code jf.product.home}, else the environment's
     * {@code JF_PRODUCT_HOME}, else the working folder.
     */
    public static File detectAbsoluteHomeDir() {
        String home = System.getProperty("jf.product.home", System.getenv("JF_PRODUCT_HOME"));
        return new File(home != null ? home : ".").getAbsoluteFile();
    }

    public Optional<String> get(String key) {
        return Optional.ofNullable(values.get(key));
    }

    public int getInt(String key, int defaultValue) {
        return get(key).map(String::trim).map(Integer::parseInt).orElse(defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key).map(String::trim).map(Boolean::parseBoolean).orElse(defaultValue);
    }

    public static class Builder {
        private String home;

        public Builder withHome(String home) {
            this.home = home;
            return this;
        }

        public SysConfig build() {
            Map<String, String> values = new HashMap<>();
            File file = new File(new File(home, "etc"), "system.yaml");
            if (file.isFile()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    flatten("", new Yaml().load(in), values);
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read " + file, e);
                }
            }
            return new SysConfig(values);
        }

        private static void flatten(String prefix, Object node, Map<String, String> values) {
            if (node instanceof Map<?, ?> map) {
                map.forEach((k, v) -> flatten(prefix.isEmpty() ? String.valueOf(k) : prefix + "." + k, v, values));
            } else if (node != null && !prefix.isEmpty()) {
                values.put(prefix, String.valueOf(node));
            }
        }
    }
}
