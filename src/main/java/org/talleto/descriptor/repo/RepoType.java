package org.talleto.descriptor.repo;

/**
 * The package type of a repository.
 */
public enum RepoType {
    /**
     * These names keep their own casing and cover more than PackageType; HelmOCI and
     * MachineLearning, for example, have no counterpart there.
     */
    Maven, Gradle, Ivy, SBT, Generic, Npm, NuGet, Docker, Pypi, Go, Conan, Conda, Helm, HelmOCI, Debian, YUM,
    Gems, Composer, Cargo, Alpine, Chef, Terraform, Swift, Ansible, HuggingFaceML, MachineLearning, Oci
}
