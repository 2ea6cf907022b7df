/*
 * Sends a zipped log file for a pending upload task and settles that task. onZipped holds the
 * UploadManager's monitor, so uploads through one manager run one at a time while refreshing its
 * shared customId and token. Successes and failures become statistics, task removal or failUpload
 * calls. finishUpload follows a sent request or caught exception but not an early return.
 * onZipFailed forwards zip errors without taking the lock.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.log.nx.obus.TaskStatisicsBean;

import java.io.File;

import app.http.NetworkRequest;
import app.http.NetworkResponse;
import logging.LogOptions;
import logging.LogRequestBuilder;
import prefs.AceshotPrefs;
import app.util.SystemAppChecker;

public final class UploadZipCallback implements FileZipper.Callback {

  /**
   * Creates the upload zip callback for a task.
   *
   * @param uploader   the uploader that executes upload callback
   * @param uploadBody the upload body
   */
  public UploadZipCallback(UploadManager uploader, UploadManager.UploadBody uploadBody) {
    this.uploader = uploader;
    this.uploadBody = uploadBody;
  }

  public final UploadManager uploader;
  public final UploadManager.UploadBody uploadBody;

  @Override
  public final void onZipped(int mode, File zipFile) {
    if (uploader.log.isLogEnabled()) {
      uploader.log.logVerbose("UpMgr", "FileZipper file length : " + zipFile.length());
    }
    synchronized (uploader) {
      uploader.log.logWarn("UpMgr", "doMultiUpload body:" + uploadBody);
      uploader.log.logWarn("UpMgr", "doMultiUpload file:" + zipFile);
      // A null body logs the same delegate message. This branch calls neither failUpload nor
      // finishUpload.
      if (uploader.httpDelegate == null || uploadBody == null) {
        uploader.log.logWarn("upload_log_info", "upload fail : HttpDelegate is null");
      } else {
        try {
          String appId = "";
          if (TextUtils.isEmpty(uploader.config.appId)) {
            Context appContext = SystemAppChecker.appContext;
            if (appContext != null) {
              appId = appContext.getPackageName();
            }
          } else {
            appId = uploader.config.appId;
          }
          // verifyId runs twice: once for this log line and once for the decision below.
          uploader.log.logWarn("UpMgr", "verifyId:" + UploadManager.verifyId(uploader.config));
          if (UploadManager.verifyId(uploader.config)) {
            LogOptions.CustomIdProvider customIdHolder = uploader.config.identity;
            uploader.customId = uploader.encodeCustomId(customIdHolder == null ? "" : customIdHolder.getCustomID());
            uploader.token = uploader.encodeSecret(uploader.readKey(uploader.config.source));
          } else {
            return;
          }
          // The request proceeds when at least one of token and customId is non-empty; only when
          // both are empty does it warn and return.
          if (!TextUtils.isEmpty(uploader.token) || !TextUtils.isEmpty(uploader.customId)) {
            String url = LogRequestBuilder.buildUploadUrl(
                    uploadBody.appId,
                    uploadBody.traceId,
                    zipFile.getName(),
                    mode,
                    "",
                    uploadBody.logType,
                    appId,
                    uploader.config,
                    uploader.customId,
                    uploader.token);
            if (uploader.log.isLogEnabled()) {
              uploader.log.logVerbose("UpMgr", "+doUpload Code: " + url);
            }
            NetworkRequest request = new NetworkRequest();
            request.url = url;
            request.file = zipFile;
            NetworkResponse response = uploader.httpDelegate.performRequest(request);
            if (SystemAppChecker.isDebug()) {
              Log.i("UpMgr", "" + AceshotPrefs.mask("uhttp:" + uploadBody.appId + "-" + uploadBody.traceId));
            }
            if (uploader.log.isLogEnabled()) {
              uploader.log.logVerbose("UpMgr", "+nxResponse Code: " + response.code);
            }
            // On 200, the body goes to the uploader's parser and a status 0 event is recorded. The
            // task is then removed from settings by its numeric trace id.
            if (response.code == 200) {
              uploader.parser.parse(response.body);
              uploader.log.logVerbose("UpMgr", "+nxResponse Status: 0");
              TaskStatisicsBean uploadTaskData = new TaskStatisicsBean(Long.parseLong(uploadBody.traceId), uploadBody.appId, uploadBody.uploadName, 0, null, zipFile.length(), mode);
              uploader.log.reportStatistics(uploader.log.context, "sdk_report_task", uploadTaskData);
              uploader.log.settings.removeTask(Long.parseLong(uploadBody.traceId));
            } else {
              String message = "upload error:response code is " + response.code + ", msg is " + response.body;
              uploader.failUpload(uploadBody, -110, message);
              uploader.log.logWarn("upload_log_info", "traceId : " + uploadBody.traceId + " Upload failed:" + message);
              // A code of -1 also drops the stored task; other failure codes leave it in settings.
              if (response.code == -1) {
                uploader.log.settings.removeTask(Long.parseLong(uploadBody.traceId));
              }
            }
          } else {
            uploader.log.logWarn("UpMgr", "业务提供非法ID信息，无法发起上传日志");
            return;
          }
        } catch (Exception exception) {
          // Anything thrown in the try block is reported as -111, including Long.parseLong on a
          // non-numeric traceId.
          uploader.failUpload(uploadBody, -111, exception.toString());
          uploader.log.logWarn("upload_log_info", "upload network exception:" + exception.toString());
        }
        uploader.finishUpload();
      }
    }
  }

  /**
   * Zip failures pass the mode as the error code and skip finishUpload.
   */
  @Override
  public final void onZipFailed(int mode, String message) {
    uploader.failUpload(uploadBody, mode, message);
  }
}
