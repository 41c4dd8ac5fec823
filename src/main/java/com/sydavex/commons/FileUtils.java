/*
 * File helpers plus a sensitive-word check. contrast scans text against a word list that
 * sensitiveWords loads once from assets and caches in a static field. The write helpers create
 * missing directories first and then share one stream writer.
 */
package com.sydavex.commons;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具和敏感词检查
 */
public class FileUtils {

	/** 敏感词表，assets里每行一个词 */
	private static final String SENSITIVE_WORDS = "sensitive_words.txt";
	private static List<String> words;

	/**
	 * 检查文字里有没有敏感词
	 * 
	 * @return true：没有敏感词，可以提交
	 */
	public static boolean contrast(Context context, String text) {
		for (String w : sensitiveWords(context)) {
			// Plain substring match, so a word is found inside longer words too; an empty word
			// list lets every text pass.
			if (text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Synchronized so two threads don't both load the list; it is loaded on the first call and
	 * kept for the life of the process.
	 */
	private static synchronized List<String> sensitiveWords(Context context) {
		if (words == null) {
			List<String> list = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(SENSITIVE_WORDS), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						list.add(line);
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set even after a read error, so a failed load is not retried and keeps only the
			// lines read before the error.
			words = list;
		}
		return words;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static void makeRootDirectory(String path) {
		new File(path).mkdirs();
	}

	/** 取url最后一个"/"之后的文件名 */
	public static String fileName(String url) {
		// Example: a/b/c.jpg gives c.jpg; with no slash the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** 把文字写到dir+name（name以"/"开头） */
	public static void writeTxtToFile(String content, String dir, String name) {
		makeRootDirectory(dir);
		write(content.getBytes(java.nio.charset.Charset.forName("UTF-8")), dir + name);
	}

	public static void saveImage(byte[] data, String path) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		write(data, path);
	}

	private static void write(byte[] data, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
