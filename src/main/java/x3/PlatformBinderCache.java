package x3;

import android.os.IBinder;

import java.util.HashMap;

/** Transfer binders registered inside the platform process itself, by component name. */
public final class PlatformBinderCache {
    public static volatile PlatformBinderCache instance;
    public final HashMap<String, IBinder> binders = new HashMap<>();
}
