package upload;

/**
 * The receipt of a successful log report.
 */
public final class UploadResult {
}
