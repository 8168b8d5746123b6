/*
 * Reads and writes whole UTF-8 text files in a fixed game folder under external storage, resolving
 * every name through getFile. writeFile creates the folder when it is missing and overwrites any
 * existing file.
 */
package org.cocos2dx.lua.account;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 游戏在外部存储上的文件: <外部存储>/com.cxx/<文件名>
 */
public class FileSdcard {
    private static final String GAME_FOLDER = "/com.cxx/";

    static File getFile(String filename) {
        return new File(Environment.getExternalStorageDirectory().getPath() + GAME_FOLDER + filename);
    }

    public static String readFile(String filename) throws IOException {
        InputStream inputStream = new FileInputStream(getFile(filename));
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                content.write(buffer, 0, len);
            }
            // Decoding once after all chunks are collected keeps multi-byte characters whole when
            // they span a 1024-byte boundary.
            return content.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    public static void writeFile(String content, String filename) throws IOException {
        File file = getFile(filename);
        File folder = file.getParentFile();
        // mkdirs returning false means the folder still cannot be written into, so the method
        // stops before opening the stream.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        OutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(content.getBytes("UTF-8"));
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }
}
