package org.talleto.addon.huggingfaceml;

/**
 * Represents the type of file in the HuggingFace Machine Learning layout.
 * This enum is used to categorize files based on their properties and usage.
 */
public enum FileType {
    /**
     * Represents a generic file type.
     */
    GENERIC,

    /**
     * Represents a lead file type.
     */
    LEAD_FILE,

    /**
     * Represents the latest lead file type.
     * This type is used to mark the latest lead file in the repository.
     */
    LATEST_LEAD_FILE
}
