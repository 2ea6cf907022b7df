/*
 * Binds a LogController to UploadManager's CDN callback interface; KitInitTask attaches one to
 * each CDN request message.
 */
package app.logging;

import app.upload.UploadManager;

public final class CdnRequestCallback implements UploadManager.CdnCallback {

    public final LogController controller;

    public CdnRequestCallback(LogController controller) {
        this.controller = controller;
    }
}
