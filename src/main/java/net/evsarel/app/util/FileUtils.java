/*
 * Takes the last path segment of a path, and the text after that segment's last dot; getFileSuffix
 * returns the same value as getFileFormat.
 */
package net.evsarel.app.util;

import java.io.File;

/**
 * 文件名相关的小工具。
 */
public class FileUtils {

    /**
     * 路径里的文件名（最后一个 "/" 之后的部分），路径为空时返回 ""。
     */
    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        // With no separator, lastIndexOf gives -1 and the whole string is returned, so "b.jpg"
        // stays "b.jpg".
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * 文件的格式，即扩展名（不带点），如 "a/b.jpg" 得到 "jpg"；没有扩展名时返回 ""。
     */
    public static String getFileFormat(String fileName) {
        String name = getFileName(fileName);
        int point = name.lastIndexOf('.');
        // The dot is looked for only in the file name, so "a.b/c" gives "", and "b." gives "".
        return point < 0 ? "" : name.substring(point + 1);
    }

    /**
     * 上传时告诉服务器的文件后缀，与 getFileFormat 相同（不带点）。
     */
    public static String getFileSuffix(String filePath) {
        return getFileFormat(filePath);
    }
}
