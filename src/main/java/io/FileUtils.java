/*
 * File helpers: delete a file without failing, and a short tag naming a file.
 */
package io;

import java.io.File;

import kotlin.io.FilesKt;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteQuietly(File file) {
        return file.delete();
    }

    public static String fileTag(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }
}
