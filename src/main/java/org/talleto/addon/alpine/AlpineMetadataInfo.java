package org.talleto.addon.alpine;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds package metadata details, that can be shown in the UI
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlpineMetadataInfo {
    private AlpineInfo alpineInfo;
    private List<String> alpineDependencies;
}
