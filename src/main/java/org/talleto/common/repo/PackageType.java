/*
 * Package formats named in upper case; curation settings map names onto these constants
 * case-insensitively.
 */
package org.talleto.common.repo;

public enum PackageType {
    MAVEN, GRADLE, NPM, PYPI, DOCKER, GO, NUGET, GEMS, CONAN, CONDA, COMPOSER, CARGO, HELM, HUGGINGFACEML, GENERIC
}
