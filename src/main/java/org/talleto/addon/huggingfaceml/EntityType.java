/*
 * Lists the Hugging Face entity kinds with their latest and regular lead file names, read through
 * Lombok getters; UNKNOWN has null for both names, so callers must check for null.
 */
package org.talleto.addon.huggingfaceml;

import lombok.Getter;

@Getter
public enum EntityType {
    MODEL(".latest_huggingface_model_info.json", ".jfrog_huggingface_model_info.json"),
    DATASET(".latest_huggingface_dataset_info.json", ".jfrog_huggingface_dataset_info.json"),
    UNKNOWN(null, null);

    private final String latestLeadFileName;
    private final String leadFileName;

    EntityType(String latestLeadFileName, String leadFileName) {
        this.leadFileName = leadFileName;
        this.latestLeadFileName = latestLeadFileName;
    }
}
