package com.ralbefen.common.repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 텍스트 repository. item 을 텍스트 파일로 저장한다.
 */
public class TextRepository extends ObjectRepository {
	static Logger	logger	= Logger.getLogger(TextRepository.class);

	/**
	 * Constructor
	 * 
	 * 파일 확장자가 txt 인 repository 를 생성한다.
	 * 
	 * param path 파라메터를 저장하는 지역 path
	 * 
	 * param repository_name 파라메터 리포지토리 테이블명
	 * 
	 */
	public TextRepository(String path, String repository_name) {
		// Items are plain text files named key.txt under path. Table values hold that name
		// relative to path.
		super(path, repository_name);
		setFileExtension("txt");
	}

	// 리포지토리 item을 read한다.
	/**
	 * Get Item
	 * 
	 * @param key
	 *            String key name
	 * @return Object 파일 내용 문자열
	 */
	public Object getItem(String key) throws IOException {

		try {
			// The key is trimmed only for lookup, so an entry stored under a key with surrounding
			// spaces is not found.
			String filename = (String) table.get(key.trim());

			if (filename == null) {
				return null;
			}
			// Path and file name are trimmed before joining. For example, " /data " and "a.txt"
			// give "/data/a.txt" with a Unix separator.
			String filepath = path.trim() + File.separator + filename.trim();

			String value = load(filepath);

			return value;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * 기존의 아이템을 변경한다.
	 * 
	 * @param key
	 *            String key name
	 * @param obj
	 *            Object 텍스트로 저장할 값
	 * @return void
	 */
	public void changeItem(String key, Object obj) throws IOException {
		try {
			super.removeItem(key);
			appendItem(key, obj);
			super.saveTable();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Append Item
	 * 
	 * @param key
	 *            String
	 * @param obj
	 *            Object 텍스트로 저장할 값
	 * @return void
	 */
	public void appendItem(String key, Object obj) throws IOException {
		try {
			String filepath = save(key, obj);
			if (filepath != null) {
				table.put(key, filepath);
			}
			super.saveTable();
		} catch (IOException e) {
			throw e;
		}
	}

	public boolean setItem(String key, Object value) throws IOException {
		try {
			String item = (String) table.get(key);
			if (item == null) {
				appendItem(key, value);
			} else {
				changeItem(key, value);
			}
		} catch (Exception ie) {
			// Any failure, including a runtime exception, is logged and reported as false.
			logger.error("",ie);
			return false;
		}
		return true;
	}

	private String load(String filepath) throws IOException {
		StringBuffer buf = new StringBuffer();
		try {
			String temp;
			BufferedReader in = new BufferedReader(new FileReader(filepath));
			while ((temp = in.readLine()) != null) {
				buf.append(temp);
				// Every line, including the last one, ends with CRLF, whatever line ending the
				// file had.
				buf.append("\r\n");
			}
			in.close();
		} catch (IOException e) {
			throw e;
		}
		return buf.toString();
	}

	// 리포지토리 item을 insert한다.
	private String save(String key, Object value) throws IOException {
		String filename;
		String rtn;
		if (ext.length() > 0) {
			filename = path + File.separator + key + "." + ext;
			rtn = key + "." + ext;
		} else {
			filename = path + File.separator + key;
			rtn = key;
		}

		try {
			PrintWriter out = new PrintWriter(new FileWriter(filename));
			// print writes String.valueOf(value), so a null value is stored as the text "null".
			out.print(value);
			out.close();
		} catch (IOException e) {
			throw e;
		}

		return rtn;
	}

	public String[] getItems() {
		String[] items = new String[table.size()];

		Enumeration list = table.keys();
		int i = 0;
		while (list.hasMoreElements()) {
			items[i] = (String) list.nextElement();
			i++;
		}
		return items;
	}

	public void refresh() {
		// The old table is dropped first. If loading fails, the repository stays empty and the
		// error is only logged.
		table = new Properties();
		try {
			loadTable();
		} catch (Exception e) {
			logger.error("",e);
		}
	}
}
