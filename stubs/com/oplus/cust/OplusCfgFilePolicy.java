// Stand-in for the vendor OS API com.oplus.cust.OplusCfgFilePolicy: finds the highest-priority
// customized copy of a system configuration file. The customization roots are searched in order;
// they come from the system property "persist.oplus.cfg_roots" (paths separated by ':'), by default
// the vendor partitions below.
package com.oplus.cust;

import java.io.File;

public final class OplusCfgFilePolicy {
    public static final String ROOTS_PROPERTY = "persist.oplus.cfg_roots";
    private static final String DEFAULT_ROOTS = "/my_carrier:/my_region:/my_company:/my_product";

    private OplusCfgFilePolicy() {
    }

    /** [dir] and [name] below the first root that has the file, or null; [type] is not used here. */
    public static File getCfgTopPriorityFile(String name, String dir, int type) {
        String roots = android.os.SystemProperties.get(ROOTS_PROPERTY, DEFAULT_ROOTS);
        for (String root : roots.split(":")) {
            if (root.isEmpty()) {
                continue;
            }
            File file = new File(root + dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
