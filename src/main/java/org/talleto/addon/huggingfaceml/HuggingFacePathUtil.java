package org.talleto.addon.huggingfaceml;

import com.google.common.annotations.VisibleForTesting;

import jakarta.annotation.Nonnull;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * Utility class for parsing HuggingFace paths and converting them to a new layout. The old layout consists of paths in
 * the format: models/[modelId]/[revision]/[timestamp]/[filepath] and
 * datasets/[datasetId]/[revision]/[timestamp]/[filepath].
 * <p>
 * The new layout is as follows: models/[modelId]/[revision]_[timestamp]/models/[filepath]
 * models/[modelId]/[revision]_[timestamp]/.jfrog_huggingface_model_info.json datasets/[datasetId]/[revision]_[timestamp]/datasets/[filepath]
 * datasets/[datasetId]/[revision]_[timestamp]/.jfrog_huggingface_dataset_info.json
 */
@Slf4j
@UtilityClass
public final class HuggingFacePathUtil {
  public static final String MODEL_LEAD_FILE_NAME = ".jfrog_huggingface_model_info.json";
  public static final String DATASET_LEAD_FILE_NAME = ".jfrog_huggingface_dataset_info.json";
  public static final String LATEST_MODEL_LEAD_FILE_NAME =
      ".latest_huggingface_model_info.json";
  public static final String LATEST_DATASET_LEAD_FILE_NAME =
      ".latest_huggingface_dataset_info.json";
  public static final String ML_LAYOUT_LATEST_LEAD_FILES_FOLDER =
      ".jfrog/ml_layout/latest_lead_files";
  /**
   * Lead file paths end in revision/timestamp/file name, so the revision is the third token from
   * the end and the timestamp the second.
   */
  private static final int POSITION_OF_REVISION_FROM_END = 3;
  private static final int POSITION_OF_TIMESTAMP_FROM_END = 2;
  /**
   * Matches a UTC timestamp with exactly three fraction digits. It is used to find the timestamp
   * segment of a path.
   */
  public static final String DATE_TIME_PATTERN =
      "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z$";

  /**
   * Checks if the given path matches the old HuggingFace Hub layout.
   *
   * @param path the path to be checked
   * @return true if the path matches the old layout, false otherwise
   */
  public static boolean isValidPath(String path) {
    var entityType = getEntityType(path);
    var fileType = getFileType(path);
    if (!isPathMatchingOldLayout(path, entityType, fileType)) {
      log.warn("Path {} doesn't match the HF old layout", path);
      return false;
    }
    return true;
  }

  /**
   * Converts a HuggingFace Hub path to a new layout. If the path doesn't match the old layout, logs a warning and
   * returns null.
   *
   * @param path the path to convert
   * @return the converted path or null if the path doesn't match the old layout
   */
  public static String convertPathToNewLayout(@Nonnull String path) {
    var entityType = getEntityType(path);
    var fileType = getFileType(path);
    if (!isValidPath(path)) {
      return null;
    }
    return parsePath(path, entityType, fileType);
  }

  public static boolean isLeadFile(@Nonnull String path) {
    return getFileType(path) == FileType.LEAD_FILE;
  }

  @Nonnull
  public static String getRevisionWithTimestampForLeadFile(@Nonnull String[] tokens) {
    // Fewer than three tokens yields an empty string rather than an exception. Example: [models,
    // m, r, t, f] gives "r_t".
    if (tokens.length < POSITION_OF_REVISION_FROM_END) {
      log.warn("Invalid tokens length for path: '{}'", String.join("/", tokens));
      return "";
    }
    return tokens[tokens.length - POSITION_OF_REVISION_FROM_END]
        + "_"
        + tokens[tokens.length - POSITION_OF_TIMESTAMP_FROM_END];
  }

  /**
   * Determines the entity type based on the start of the artifact path.
   *
   * @param path the artifact path
   * @return the determined EntityType
   */
  @VisibleForTesting
  static EntityType getEntityType(@Nonnull String path) {
    // Only the leading characters are compared, so no slash is needed after the word.
    if (path.startsWith("models")) {
      return EntityType.MODEL;
    } else if (path.startsWith("datasets")) {
      return EntityType.DATASET;
    }
    return EntityType.UNKNOWN;
  }

  /**
   * Determines the file type based on the end of the artifact path.
   *
   * @param path the artifact path
   * @return the determined FileType
   */
  public static FileType getFileType(@Nonnull String path) {
    if (path.endsWith(MODEL_LEAD_FILE_NAME) || path.endsWith(DATASET_LEAD_FILE_NAME)) {
      return FileType.LEAD_FILE;
    } else if (path.endsWith(LATEST_MODEL_LEAD_FILE_NAME) || path.endsWith(LATEST_DATASET_LEAD_FILE_NAME)) {
      return FileType.LATEST_LEAD_FILE;
    }
    return FileType.GENERIC;
  }

  /**
   * Checks if the given path matches the old HuggingFace Hub layout.
   *
   * @param path the path to be checked
   * @return true if the path matches the old layout, false otherwise
   */
  @VisibleForTesting
  static boolean isPathMatchingOldLayout(String path, EntityType entityType, FileType fileType) {
    if (entityType == EntityType.UNKNOWN) {
      return false;
    }
    // split drops trailing empty strings, so a trailing slash adds no token, but repeated slashes
    // do add empty tokens.
    final String[] tokens = path.split("/");
    // A switch expression must cover every FileType constant, so a new constant needs a case here.
    return switch (fileType) {
      // The timestamp may not be the first token, so a revision token always exists just before
      // it.
      case GENERIC, LEAD_FILE ->
          findTimestampPosition(tokens) > 0
              && tokens.length >= 5; // at least 5 tokens are needed for generic path
      // Latest lead files carry no timestamp segment and keep their path unchanged, so only the
      // length is checked.
      case LATEST_LEAD_FILE -> tokens.length >= 4; // at least 4 tokens are needed latest lead file
    };
  }

  /**
   * Parses the path and converts it to a new layout based on the entity type and file type.
   *
   * @param path       the path to parse
   * @param entityType the type of the entity
   * @param fileType   the type of the file
   * @return the new layout path
   */
  @Nonnull
  private static String parsePath(String path, EntityType entityType, FileType fileType) {
    final String[] tokens = path.split("/");
    final StringBuilder newPath = new StringBuilder();
    switch (fileType) {
      case GENERIC:
        // The first timestamp-like token is used, and the token before it is taken as the
        // revision. Example: models/m/r/T/a/f.bin becomes models/m/r_T/model/a/f.bin, since the
        // enum name is lowercased.
        int timestampPosition = findTimestampPosition(tokens);

        // leading tokens up to the revision
        for (int i = 0; i < timestampPosition - 1; i++) {
          newPath.append(tokens[i]).append("/");
        }

        // revision_timestamp
        newPath
            .append(tokens[timestampPosition - 1])
            .append("_")
            .append(tokens[timestampPosition])
            .append("/");

        // models/datasets
        newPath.append(entityType.name().toLowerCase()).append("/");

        // rest upto end - 1
        for (int i = timestampPosition + 1; i < tokens.length - 1; i++) {
          newPath.append(tokens[i]).append("/");
        }

        // add last token file
        newPath.append(tokens[tokens.length - 1]);

        break;
      case LEAD_FILE:
        // leading tokens up to the revision
        for (int i = 0; i < tokens.length - POSITION_OF_REVISION_FROM_END; i++) {
          newPath.append(tokens[i]).append("/");
        }

        newPath.append(getRevisionWithTimestampForLeadFile(tokens));

        // lead file name
        newPath.append("/").append(entityType.getLeadFileName());
        break;
      case LATEST_LEAD_FILE:
        // The whole original path is kept under this folder, e.g.
        // models/m/r/.latest_huggingface_model_info.json moves to
        // .jfrog/ml_layout/latest_lead_files/models/m/r/.latest_huggingface_model_info.json.
        newPath.append(ML_LAYOUT_LATEST_LEAD_FILES_FOLDER).append("/");
        newPath.append(path);
        break;
    }
    return newPath.toString();
  }

  /**
   * Returns the index of the first matching token, or -1 when no token matches.
   */
  private static int findTimestampPosition(String[] tokens) {
    int timestampPosition = -1;
    for (int i = 0; i < tokens.length; i++) {
      if (tokens[i].matches(DATE_TIME_PATTERN)) {
        timestampPosition = i;
        break;
      }
    }
    return timestampPosition;
  }
}
