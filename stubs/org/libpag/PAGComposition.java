// Stand-in for libpag's org.libpag.PAGComposition (the PAG renderer, Android-only native code):
// what a PAGView shows. Only what the app's callers and the PAGView stand-in use.
package org.libpag;

public class PAGComposition {
    /** Length in microseconds, as libpag counts it. */
    public long duration() {
        return 0L;
    }
}
