/*
 * Holds one CargoInfo with its dependency metadata list; the constructor stores both references as
 * given, and Lombok generates getters.
 */
package org.talleto.addon.cargo;

import java.util.List;

import lombok.Getter;

@Getter
public class CargoMetadataInfo {
    private final CargoInfo info;
    private final List<CargoDependencyMetadataInfo> dependencies;

    public CargoMetadataInfo(CargoInfo info, List<CargoDependencyMetadataInfo> dependencies) {
        this.info = info;
        this.dependencies = dependencies;
    }
}
