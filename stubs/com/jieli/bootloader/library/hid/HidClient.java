// Stand-in for the Jieli USB HID bootloader library's com.jieli.bootloader.library.hid.HidClient
// (a vendor device library). A plain client over Android's UsbManager: open() claims the device's
// HID interface (class 3) and its OUT endpoint, sendData() and tryToUpgrade() write to it in
// transfers of Const.MAX_SIZE_TRANSFER bytes (the upgrade reports progress after every chunk), and
// receiveData() reads one reply from its IN endpoint.
package com.jieli.bootloader.library.hid;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.jieli.bootloader.library.cb.Callback;
import com.jieli.bootloader.library.cb.UpgradeCallback;
import com.jieli.bootloader.library.model.ErrorCode;
import com.jieli.bootloader.library.util.Const;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class HidClient {
    /** Error codes given to Callback.onFailure and UpgradeCallback.onFailure. */
    public static final int ERR_OPEN = 1;
    public static final int ERR_NO_HID = 2;
    public static final int ERR_TRANSFER = 3;

    private final UsbManager usbManager;
    private volatile UsbDeviceConnection connection;
    private volatile UsbInterface hidInterface;
    private volatile UsbEndpoint outEndpoint;
    private volatile UsbEndpoint inEndpoint;
    private volatile UpgradeCallback upgradeCallback;

    public HidClient(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /** Opens the device on a worker thread; the callback is called from that thread. */
    public void open(UsbDevice device, Callback<ErrorCode> callback) {
        new Thread(() -> {
            ErrorCode error = openNow(device);
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        }, "HidClient-open").start();
    }

    private synchronized ErrorCode openNow(UsbDevice device) {
        close();
        UsbInterface hid = null;
        for (int i = 0; i < device.getInterfaceCount() && hid == null; i++) {
            if (device.getInterface(i).getInterfaceClass() == Const.INTERFACE_CLASS_HID) {
                hid = device.getInterface(i);
            }
        }
        if (hid == null) {
            return new ErrorCode(ERR_NO_HID, "no HID interface on " + device.getDeviceName());
        }
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        for (int i = 0; i < hid.getEndpointCount(); i++) {
            if (hid.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                out = hid.getEndpoint(i);
            } else {
                in = hid.getEndpoint(i);
            }
        }
        UsbDeviceConnection conn;
        try {
            conn = usbManager.openDevice(device);
        } catch (SecurityException e) {
            return new ErrorCode(ERR_OPEN, "no permission for " + device.getDeviceName());
        }
        if (conn == null || out == null || !conn.claimInterface(hid, true)) {
            if (conn != null) {
                conn.close();
            }
            return new ErrorCode(ERR_OPEN, "failed to open " + device.getDeviceName());
        }
        connection = conn;
        hidInterface = hid;
        outEndpoint = out;
        inEndpoint = in;
        return null;
    }

    public boolean isConnected() {
        return connection != null;
    }

    /** Writes [data] to the device in transfers of at most MAX_SIZE_TRANSFER bytes. */
    public boolean sendData(byte[] data) {
        return write(data, null);
    }

    /** One reply of at most MAX_SIZE_TRANSFER bytes from the device, or null (none within DEFAULT_TIMEOUT). */
    public byte[] receiveData() {
        UsbDeviceConnection conn = connection;
        UsbEndpoint in = inEndpoint;
        if (conn == null || in == null) {
            return null;
        }
        UsbRequest request = new UsbRequest();
        try {
            ByteBuffer buffer = ByteBuffer.allocate(Const.MAX_SIZE_TRANSFER);
            if (!request.initialize(conn, in) || !request.queue(buffer) || conn.requestWait(Const.DEFAULT_TIMEOUT) != request) {
                return null;
            }
            byte[] data = new byte[buffer.position() > 0 ? buffer.position() : buffer.limit()];
            System.arraycopy(buffer.array(), 0, data, 0, data.length);
            return data;
        } catch (TimeoutException e) {
            return null;
        } finally {
            request.close();
        }
    }

    public void setUpgradeCallback(UpgradeCallback callback) {
        this.upgradeCallback = callback;
    }

    /** Writes the whole firmware image, reporting progress after each chunk; blocks until done. */
    public boolean tryToUpgrade(byte[] firmware) {
        UpgradeCallback cb = upgradeCallback;
        if (cb != null) {
            cb.onStart(firmware.length);
        }
        boolean ok = write(firmware, cb);
        if (cb != null) {
            if (ok) {
                cb.onSuccess();
            } else {
                cb.onFailure(ERR_TRANSFER, "transfer failed");
            }
        }
        return ok;
    }

    private boolean write(byte[] data, UpgradeCallback progress) {
        UsbDeviceConnection conn = connection;
        UsbEndpoint out = outEndpoint;
        if (conn == null || out == null) {
            return false;
        }
        int total = data.length;
        int done = 0;
        while (done < total) {
            int len = Math.min(Const.MAX_SIZE_TRANSFER, total - done);
            if (conn.bulkTransfer(out, data, done, len, Const.DEFAULT_TIMEOUT) != len) {
                return false;
            }
            done += len;
            if (progress != null) {
                progress.onProgress(done, total, (int) (done * 100L / total));
            }
        }
        return true;
    }

    public synchronized void close() {
        UsbDeviceConnection conn = connection;
        connection = null;
        outEndpoint = null;
        inEndpoint = null;
        if (conn != null) {
            if (hidInterface != null) {
                conn.releaseInterface(hidInterface);
            }
            conn.close();
        }
        hidInterface = null;
    }
}
