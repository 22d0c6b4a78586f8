/*
 * Tells XLS, XLSX and other zip files apart by the first bytes of the file, and for zip files by
 * whether a workbook entry exists.
 */
package com.drasatro.duck.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 按文件头判断文件类型（不看扩展名）
 */
public class FileTypeUtils {

    /**
     * Office 97-2003 复合文档的文件头
     */
    private static final String HEADER_OLE = "D0CF11E0A1B11AE1";
    /**
     * zip 文件头（xlsx/docx 都是 zip）
     */
    private static final String HEADER_ZIP = "504B0304";

    /**
     * @return "XLS"、"XLSX"、"ZIP"，其它为 ""
     */
    public static String getFileByFile(File file) {
        String header = getFileHeader(file);
        if (header.startsWith(HEADER_OLE)) {
            return "XLS";
        }
        if (header.startsWith(HEADER_ZIP)) {
            // A zip with xl/workbook.xml is XLSX, any other zip (a docx, say) is ZIP, and a zip
            // that cannot be opened still counts as ZIP.
            try (ZipFile zipFile = new ZipFile(file)) {
                ZipEntry entry = zipFile.getEntry("xl/workbook.xml");
                return entry != null ? "XLSX" : "ZIP";
            } catch (IOException e) {
                return "ZIP";
            }
        }
        return "";
    }

    private static String getFileHeader(File file) {
        byte[] b = new byte[8];
        int len;
        try (InputStream is = new FileInputStream(file)) {
            // One read of up to 8 bytes; for an empty file it returns -1, so the loop below is
            // skipped and the header is "".
            len = is.read(b, 0, b.length);
        } catch (IOException e) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // %02X on a Byte prints its unsigned value in two upper-case hex digits, so a negative
            // byte such as 0xD0 gives "D0" and the result matches the header constants.
            builder.append(String.format("%02X", b[i]));
        }
        return builder.toString();
    }
}
