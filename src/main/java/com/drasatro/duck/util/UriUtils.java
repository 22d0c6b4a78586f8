/*
 * Copies the content behind an Android Uri into the app's external files directory and returns the
 * copy's absolute path. getFilePathFromURI takes the target name from the last segment of the Uri
 * path through getFileName, and copyFile opens the content through the ContentResolver and streams
 * it into the file with copyStream. Failures are not thrown to the caller: copyFile prints the
 * exception and deletes the output file, and getFilePathFromURI returns a path only when the
 * target file exists afterwards.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * 将uri内容复制到外部文件目录，返回复制后的文件路径
     */
    public static String getFilePathFromURI(Context context, Uri uri) {

        File share_dir = context.getExternalFilesDir(null);

        String filename = getFileName(uri);
        String toFileName;
        // A null or empty name, such as from a path that ends in '/', returns null without
        // copying; an existing file with the same name is overwritten.
        if (!TextUtils.isEmpty(filename)) {
            toFileName = share_dir + File.separator + filename;
            File toFile = new File(toFileName);
            copyFile(context, uri, toFile);
            return toFile.exists() ? toFile.getAbsolutePath() : null;
        } else {
            return null;
        }
    }

    /**
     * 返回uri文件名
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        //查找参数中最后一个/第一次出现的位置，并且+1，的到文件名的起始位置
        int cut = path.lastIndexOf('/');
        // A path such as "/docs/a/b.csv" gives "b.csv", and a path without any '/' leaves the name
        // null.
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * 复制文件
     */
    public static void copyFile(Context context, Uri uri, File outfile) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream returns without creating or deleting the output file.
            if (in == null) {
                return;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(outfile);
            } catch (IOException e) {
                // Closes the input before rethrowing so it is released; the outer catch then
                // deletes outfile.
                in.close();
                throw e;
            }

            copyStream(in, out);

            in.close();
            out.close();
        } catch (Exception e) {
            // Any failure while opening or copying deletes outfile, so no partial copy is left for
            // getFilePathFromURI to report.
            e.printStackTrace();
            outfile.delete();
        }
    }


    public static int copyStream(InputStream input, OutputStream output) throws Exception {

        // The same 2 KB size serves as the read chunk and as the buffer of both wrappers.
        final int BUFFER_SIZE = 1024 * 2;

        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);

        int count = 0, n = 0;

        try {

            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {

                out.write(buffer, 0, n);

                // count adds up the bytes written and becomes the return value.
                count += n;

            }

            out.flush();

        } finally {

            // Closing the buffered wrappers also closes the streams they wrap; close errors are
            // ignored so one failed close does not skip the other or replace an exception from the
            // copy loop.
            try {

                out.close();

            } catch (IOException e) {

            }

            try {

                in.close();

            } catch (IOException e) {

            }

        }

        return count;

    }

}
