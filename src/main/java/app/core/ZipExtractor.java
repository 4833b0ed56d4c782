/*
 * Extracts each entry of a zip archive into a destination directory; both the archive name and
 * destination resolve against zipFolder. Every entry's canonical path is checked against the
 * destination before anything is written. An entry outside it aborts with IOException, leaving
 * earlier entries on disk.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipExtractor {

    public static void unzip(String zipFolder, String zipName, String destination) throws IOException {
        byte[] buffer = new byte[1024];
        // A trailing separator is needed because entry names are joined to destination by plain
        // string concatenation.
        if (!destination.endsWith(File.separator)) {
            destination += File.separator;
        }
        File destinationDir = new File(zipFolder, destination);
        // mkdir creates only the last directory level, and its result is ignored.
        destinationDir.mkdir();
        // The canonical root resolves ".." and links so that entry paths can be compared as plain
        // strings.
        String destinationRoot = destinationDir.getCanonicalPath();

        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(new File(zipFolder, zipName)), 1024));
        try {
            for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
                String fileName = ze.getName();
                fileName = destination + fileName;
                File file = new File(zipFolder, fileName);
                String canonicalPath = file.getCanonicalPath();
                // With destination "out/", the entry "../x" resolves to zipFolder/x and is
                // rejected. Adding the separator to the prefix also rejects sibling directories
                // such as "out2".
                if (!canonicalPath.equals(destinationRoot)
                        && !canonicalPath.startsWith(destinationRoot + File.separator)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                } else {
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }

                    // Passing false opens the file without append, so an existing file is
                    // overwritten.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    BufferedOutputStream bufferedOutput = new BufferedOutputStream(fos, 1024);
                    try {
                        // For ZipInputStream, read returns -1 at the end of the current entry
                        // rather than the end of the archive.
                        for (int bytesRead; (bytesRead = zis.read(buffer, 0, 1024)) != -1; ) {
                            bufferedOutput.write(buffer, 0, bytesRead);
                        }
                        zis.closeEntry();
                    } finally {
                        bufferedOutput.flush();
                        bufferedOutput.close();
                    }
                }
            }
        } finally {
            // The archive is closed even when an entry throws; files already written stay in
            // place.
            zis.close();
        }
    }
}
