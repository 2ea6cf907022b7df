// Stand-in for the Jieli USB HID bootloader library's com.jieli.bootloader.library.cb.Callback
// (a vendor device library): the result of an asynchronous call.
package com.jieli.bootloader.library.cb;

public interface Callback<T> {
    void onSuccess();

    void onFailure(T error);
}
