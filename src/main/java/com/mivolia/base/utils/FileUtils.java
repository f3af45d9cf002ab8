/*
 * Static helpers that read a whole file into a String and write a String over a file, both in
 * UTF-8. They report failure by returning null or false rather than throwing.
 */
package com.mivolia.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text reads and writes in UTF-8.
 */
public class FileUtils {

    /**
     * The whole file as text; null when it is missing or unreadable.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Bytes are gathered first and decoded once at the end, so a multibyte character split
            // across two 4096-byte reads still decodes whole.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // finally runs on both the return path and the null path, so the stream is closed
            // either way; in is still null if opening failed.
            close(in);
        }
    }

    /**
     * Writes or overwrites the file. True on success.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file; a missing parent directory makes it
            // throw, so the method returns false.
            out = new FileOutputStream(file);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
