// Stand-in for the track SDK's com.oplus.nearx.track.IExceptionProcess: the hook an app gives the
// exception collector.
package com.oplus.nearx.track;

public interface IExceptionProcess {
}
