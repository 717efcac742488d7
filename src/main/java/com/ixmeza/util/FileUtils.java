/*
 * Builds paths under the app's private files directory and reads or writes a file's whole contents
 * in one call.
 */
package com.ixmeza.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the encrypted items are stored, and whole-file reads and writes.
 */
public class FileUtils {

    /** The app's file directory. */
    public static String getDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getFilePath(Context context, String name) {
        return getDirPath(context) + File.separator + name;
    }

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length up front; a missing file makes FileInputStream
        // throw, and a file that ends early makes readFully throw EOFException.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    public static void saveFile(byte[] data, String path) throws IOException {
        // Creates the file or replaces its whole contents.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
