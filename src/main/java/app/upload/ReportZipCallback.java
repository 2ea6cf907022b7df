/*
 * Completes a report upload after its log archive is zipped. onZipped checks the uploader's HTTP
 * delegate and the report body, fills in the app id and trace id, and refreshes the uploader's
 * encoded custom id and token. It then builds the report URL and sends the file. Each outcome
 * becomes a statistics event, followed by reporter success or reportFailure. onZipFailed records
 * zip errors the same way. Both callbacks read and write fields of the session's UploadManager.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.log.nx.obus.TaskStatisicsBean;

import java.io.File;

import app.http.NetworkRequest;
import app.http.NetworkResponse;
import app.kit.ResultUtil;
import logging.LogOptions;
import logging.LogRequestBuilder;
import prefs.AceshotPrefs;
import upload.UploadResult;
import app.util.SystemAppChecker;

public final class ReportZipCallback implements FileZipper.Callback {

  /**
   * Creates the report zip callback for a session.
   *
   * @param session the report session
   */
  public ReportZipCallback(ReportSession session) {
    this.session = session;
  }

  public final ReportSession session;

  @Override
  public final void onZipped(int mode, File file) {
    UploadManager uploader = session.uploader;
    LogOptions config = uploader.config;
    ResultUtil httpDelegate = uploader.httpDelegate;
    UploadManager.ReportBody reportBody = session.reportBody;
    String reporterFail = "";
    // The checks run in sequence, so when both are null the message names reportBody.
    if (httpDelegate == null) {
      reporterFail = "report upload fail : HttpDelegate is null";
    }
    if (reportBody == null) {
      reporterFail = "report upload fail : reportBody is null";
    }
    if (!TextUtils.isEmpty(reporterFail)) {
      // Without a reporter, this failure is neither logged nor reported anywhere.
      if (uploader.reporter != null) {
        uploader.log.logWarn("report_log_info", reporterFail);
        uploader.reporter.onReporterFailed(reporterFail, reportBody);
      }
    } else {
      try {
        String appId = "";
        // Falls back to the stored application context's package name; if that context is null
        // too, the app id stays empty.
        if (TextUtils.isEmpty(config.appId)) {
          Context appContext = SystemAppChecker.appContext;
          if (appContext != null) {
            appId = appContext.getPackageName();
          }
        } else {
          appId = config.appId;
        }
        // Defaulting an empty trace id to "0" gives the Long.parseLong calls below a numeric
        // value.
        if (TextUtils.isEmpty(reportBody.traceId)) {
          reportBody.traceId = "0";
        }
        // A failed id check returns quietly: no reporter callback, no statistics and no failure
        // report.
        if (!UploadManager.verifyId(config)) {
          return;
        }
        LogOptions.CustomIdProvider customIdHolder = config.identity;
        // Both encoded values are stored on the shared uploader before the URL is built, so later
        // uploads through the same manager see them.
        uploader.customId = uploader.encodeCustomId(customIdHolder == null ? "" : customIdHolder.getCustomID());
        uploader.token = uploader.encodeSecret(uploader.readKey(config.source));
        String url = LogRequestBuilder.buildReportUrl(
                reportBody.appId,
                reportBody.traceId,
                file.getName(),
                mode,
                "",
                reportBody.logType,
                appId,
                reportBody.subType,
                reportBody.extra,
                reportBody.time,
                uploader.sessionId,
                reportBody.extraInfo,
                uploader.appKey,
                uploader.config,
                uploader.customId,
                uploader.token);
        if (uploader.log.isLogEnabled()) {
          uploader.log.logVerbose("UpMgr", "doReportUpload Code: " + url);
        }
        NetworkRequest request = new NetworkRequest();
        request.url = url;
        request.file = file;
        NetworkResponse response = httpDelegate.performRequest(request);
        if (SystemAppChecker.isDebug()) {
          Log.i("UpMgr", "" + AceshotPrefs.mask("rhttp:" + config.endpoint));
        }
        // Only 200 counts as success. It resets retryCount to 0 and clears the zipped data kept
        // for the current sessionId.
        if (response.code == 200) {
          TaskStatisicsBean reportTaskData = new TaskStatisicsBean(1, Long.parseLong(reportBody.traceId), reportBody.appId, uploader.config.appId, response.code, response.body, file.length());
          uploader.log.reportStatistics(uploader.log.context, "sdk_report_task", reportTaskData);

          UploadResult receipt = new UploadResult();
          uploader.retryCount = 0;
          FileZipper.clearSession(uploader.sessionId);
          if (uploader.reporter != null) {
            uploader.reporter.onReporterSuccess(receipt);
          }
        } else {
          // Every other code is reported as -110, with the code and response body in the message.
          String message = "report upload error:response code is " + response.code + ", msg is " + response.body;
          TaskStatisicsBean reportTaskData = new TaskStatisicsBean(1, Long.parseLong(reportBody.traceId), reportBody.appId, uploader.config.appId, response.code, message, file.length());
          uploader.log.reportStatistics(uploader.log.context, "sdk_report_task", reportTaskData);
          uploader.reportFailure(reportBody, -110, message);
        }
        return;
      } catch (Exception exception) {
        TaskStatisicsBean reportTaskData = new TaskStatisicsBean(1, Long.parseLong(reportBody.traceId), reportBody.appId, uploader.config.appId, -111, exception.toString(), file.length());
        uploader.log.reportStatistics(uploader.log.context, "sdk_report_task", reportTaskData);
        uploader.reportFailure(reportBody, -111, exception.toString());
        uploader.log.logWarn("report_log_info", "report upload network exception:" + exception.toString());
      }
    }
  }

  @Override
  public final void onZipFailed(int mode, String message) {
    // The mode doubles as the error code, and the file size is recorded as 0. An empty traceId
    // defaults to "0" as on the upload path.
    if (TextUtils.isEmpty(session.reportBody.traceId)) {
      session.reportBody.traceId = "0";
    }
    TaskStatisicsBean reportTaskData = new TaskStatisicsBean(1, Long.parseLong(session.reportBody.traceId), session.reportBody.appId, session.uploader.config.appId, mode, message, 0L);
    session.uploader.log.reportStatistics(session.uploader.log.context, "sdk_report_task", reportTaskData);
    session.uploader.reportFailure(session.reportBody, mode, message);
  }
}
