/*
 * String helpers that split a path into directory, name and extension, accepting both '/' and '\'
 * as separators. They also test for an absolute path, build a numbered file name when one already
 * exists, check for a two-byte executable header and read a whole file as UTF-8.
 */
package com.zaldetor.core.common.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件名与路径的处理工具
 */
public class FileUtil {

	/**
	 * Returns −1 when the path has neither separator, which makes the callers treat the whole
	 * string as a name.
	 */
	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/**
	 * 路径部分, 带末尾的分隔符; 没有路径时为空串.
	 */
	public static String getPathPart(String filePath) {
		// "a/b\\c.txt" gives "a/b\\", and a bare "c.txt" gives substring(0, 0), the empty string.
		return filePath.substring(0, lastSeparator(filePath) + 1);
	}

	/**
	 * 不带路径的文件名.
	 */
	public static String getNamePart(String filePath) {
		// A path that ends in a separator gives the empty string.
		return filePath.substring(lastSeparator(filePath) + 1);
	}

	/**
	 * 文件的扩展名, 不带点; 没有扩展名时为空串.
	 */
	public static String getTypePart(String fileName) {
		// Working on the name part keeps dots in directory names out of the result: "v1.2/readme"
		// gives "". Note that "x.tar.gz" gives "gz" and ".cfg" gives "cfg".
		String name = getNamePart(fileName);
		int idx = name.lastIndexOf('.');
		return idx < 0 ? "" : name.substring(idx + 1);
	}

	/**
	 * 是否为绝对路径: 以分隔符开头, 带盘符, 或带协议 (如 ftp://).
	 */
	public static boolean isAbsolutePath(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		char first = filePath.charAt(0);
		return first == '/' || first == '\\' || filePath.indexOf(':') > 0;
	}

	/**
	 * 转为以反斜杠分隔的路径.
	 */
	public static String toMSpath(String filePath) {
		return filePath.replace('/', '\\');
	}

	/**
	 * 文件名已存在时的新文件名: 在扩展名前加上序号, 如 a.txt 第1次为 a(1).txt.
	 */
	public static String FileNameExitNewName(String fileName, int fileNameNo) {
		int idx = fileName.lastIndexOf('.');
		// A dot at or before the last separator belongs to a directory. For example, "dir.v2/file"
		// with 1 gives "dir.v2/file(1)", and a name with no dot at all has idx −1 ≤ −1 and is
		// handled the same way.
		if (idx <= lastSeparator(fileName)) {
			return fileName + "(" + fileNameNo + ")";
		}
		return fileName.substring(0, idx) + "(" + fileNameNo + ")" + fileName.substring(idx);
	}

	/**
	 * 按文件头字节判断文件类型: 以 "MZ" 开头的可执行文件 (.exe, .dll) 为 "exe", 其他为空串.
	 */
	public static String getFileTypeWithBit(InputStream stream) throws IOException {
		// The stream is consumed: up to two bytes are read, and the second read happens only if
		// the first byte is 'M'. An empty stream returns −1 and gives "".
		return stream.read() == 'M' && stream.read() == 'Z' ? "exe" : "";
	}

	/**
	 * 以 UTF-8 读入整个文件.
	 */
	public static String loadFileToString(File file) throws IOException {
		// The whole file is held in memory, and byte sequences that are not valid UTF-8 become
		// replacement characters.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
