package w2;

import android.os.IBinder;

/** One server of a module: its package name and the binder that serves the calls. */
public final class ServiceTarget {
    public final String name;
    public final IBinder binder;

    public ServiceTarget(String name, IBinder binder) {
        this.name = name;
        this.binder = binder;
    }

    @Override
    public String toString() {
        return "ServiceTarget{" + name + "}";
    }
}
