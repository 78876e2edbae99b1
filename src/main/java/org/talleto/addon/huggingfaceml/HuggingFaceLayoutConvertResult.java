/*
 * Holds the outcome of a Hugging Face layout conversion for one repository; it is created through
 * a Lombok builder and read through getters.
 */
package org.talleto.addon.huggingfaceml;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class HuggingFaceLayoutConvertResult {
    enum HuggingFaceLayoutConvertStatus {
        SUCCESS, FAILED
    }
    private String repoKey;
    private HuggingFaceLayoutConvertStatus status;
    private long convertedArtifactsCount;
    private long duration;
    private String message;
}
