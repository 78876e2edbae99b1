package org.talleto.addon.alpine;

import lombok.Builder;
import lombok.Data;

/**
 * Holds some general info about the package. It is used for UI data retrieving purposes.
 */
@Data
@Builder
public class AlpineInfo {
    private String packageName;
    private String version;
    private String architecture;
    private String description;
    private String maintainer;
}
