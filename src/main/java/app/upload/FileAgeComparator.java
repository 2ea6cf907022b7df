/*
 * Sorts File objects by lastModified in descending order: a newer first file gives -1, so it sorts
 * earlier, and non-File arguments fail the casts.
 */
package app.upload;

import java.io.File;
import java.util.Comparator;

/** Orders files from the most recently modified to the oldest. */
public final class FileAgeComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        File firstFile = (File) first;
        File secondFile = (File) second;
        if (firstFile.lastModified() == secondFile.lastModified()) {
            return 0;
        }
        // This line is reached only when the times differ, so <= behaves like <.
        if (firstFile.lastModified() <= secondFile.lastModified()) {
            return 1;
        }
        return -1;
    }
}
