package app.upload;

import com.heytap.log.core.LoganModel;

/**
 * Pairs an uploader with one report body, and ReportZipCallback reads both fields.
 */
public final class ReportSession implements LoganModel.Task {

  /**
   * Creates the report session.
   *
   * @param uploader   the uploader that manages the session
   * @param reportBody the report body
   */
  public ReportSession(UploadManager uploader, UploadManager.ReportBody reportBody) {
    this.uploader = uploader;
    this.reportBody = reportBody;
  }

  public final UploadManager uploader;
  public final UploadManager.ReportBody reportBody;
}
