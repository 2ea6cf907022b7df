package app.upload;

import java.io.File;
import java.util.Comparator;

/** Orders files from the most recently modified to the oldest. */
public final class FileAgeComparator implements Comparator {
    /**
     * Newer files sort first, and equal timestamps compare as 0.
     */
    @Override
    public final int compare(Object first, Object second) {
        File file = (File) first;
        File file2 = (File) second;
        if (file.lastModified() == file2.lastModified()) {
            return 0;
        }
        if (file.lastModified() <= file2.lastModified()) {
            return 1;
        }
        return -1;
    }
}
