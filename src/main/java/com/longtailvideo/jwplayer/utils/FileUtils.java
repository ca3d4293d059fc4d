/*
 * Static helpers for reading UTF-8 text files, copying streams into files, swapping a file into
 * place with a backup, deleting directory trees and closing streams. Each reader and writer ends
 * in closeQuietly, so failures are logged rather than thrown, and callers see them only as false
 * results or partial content.
 */
package com.longtailvideo.jwplayer.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    /**
     * Appends a newline after every line, the last one included, so a file with lines "a" and "b"
     * yields "a\nb\n" whatever its original line endings; on an IOException it returns what was
     * read before it, or an empty string if opening failed.
     */
    public static String readFile(File file) {
        // Load every line into a string
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            // Write list content back to string
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(br);
        }

        return sb.toString();
    }

    /**
     * Lines exclude their terminators; on an IOException the list holds the lines read so far.
     */
    public static List<String> readLines(File file) {
        // Load every line to a list
        List<String> list = new ArrayList<String>();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            String line;

            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(br);
        }

        return list;
    }

    /**
     * Returns false on any IOException, a missing source included; the destination may then hold a
     * partial copy.
     */
    public static boolean copyFile(String sourceFilePath, String destinationPath) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream( new FileInputStream(new File(sourceFilePath)));
            outputStream = new BufferedOutputStream( new FileOutputStream(new File(destinationPath)));

            byte data[] = new byte[1024];
            int count;

            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            // Closing writes the last buffered bytes; a failure there means an incomplete copy.
            outputStream.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Moves filePath onto destinationPath by renaming; an existing destination is first renamed to
     * destinationPath plus ".tmp" so it can be put back if the move fails.
     */
    public static boolean replaceFile(String filePath, String destinationPath) {
        File destinationFile = new File(destinationPath);
        File destinationBackupFile = null;

        if (destinationFile.exists()) {
            destinationBackupFile = new File(destinationPath + ".tmp");

            // If the backup cannot be made, nothing has changed yet and the method gives up.
            if (!destinationFile.renameTo(destinationBackupFile)) {
                return false;
            }
        }

        boolean saved = new File(filePath).renameTo(destinationFile);

        if (!saved) {
            if (destinationBackupFile != null) {
                // Puts the original destination back from its backup.
                destinationBackupFile.renameTo(destinationFile);
            }

            return false;
        } else {
            if (destinationBackupFile != null) {
                // The backup is removed only once the new file is in place.
                deleteRecursively(destinationBackupFile);
            }

            return true;
        }
    }

    public static boolean copyRawResource(Context context, int resourceId, String destinationPath) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream( context.getResources().openRawResource(resourceId) );
            outputStream = new BufferedOutputStream( new FileOutputStream(new File(destinationPath)));

            byte data[] = new byte[1024];
            int count;

            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            // Closing flushes the final buffered bytes; an IOException here makes the method
            // return false.
            outputStream.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Deletes children depth-first before the entry itself; a directory is deleted only when all
     * its children were, and the result is true only if everything was removed.
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;

        if (file.isDirectory()) {
            // Stops deleting children after the first failure
            for (File subFile : file.listFiles()) {
                result = result && deleteRecursively(subFile);
            }
        }

        if (result) {
            result = file.delete();
        }

        return result;
    }

    /**
     * Closes the given streams in argument order, skipping nulls; a failure on one is logged and
     * the rest are still closed.
     */
    public static void closeQuietly(Closeable... streams) {
        for (int i = 0; i < streams.length; i++) {
            if (streams[i] != null) {
                try {
                    streams[i].close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
