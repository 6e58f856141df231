/*
 * Stores each item as a file under path, in Properties format when the value is a Properties
 * object and as printed text otherwise, and keeps the key-to-filename index in the inherited
 * table. appendItem picks the writer, records the returned name relative to path and rewrites the
 * index file. getItem joins that name back onto path and reads the file as Properties. changeItem
 * deletes and then re-appends, setItem chooses between the two by whether the key is already
 * indexed, and refresh throws away the in-memory index and reloads it from disk.
 */
package com.ralbefen.common.repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 파라메터 repository. item 을 Properties 파일 또는 텍스트 파일로 저장한다.
 */
public class PropertyRepository extends ObjectRepository {
	static Logger	logger	= Logger.getLogger(PropertyRepository.class);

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
	public PropertyRepository(String path, String repository_name) {
		super(path, repository_name);
		// Every item file is named key plus ".txt", whichever of the two writers produces it.
		setFileExtension("txt");

	}

	// 리포지토리 item을 read한다.
	/**
	 * Get Item
	 * 
	 * @param key
	 *            String key name
	 * @return Object Properties 객체
	 */
	public Object getItem(String key) throws IOException {

		Properties prop;

		try {
			String filename = (String) table.get(key);
			if (filename == null) {
				return null;
			}
			// The table entry is a name relative to path, such as "conf.txt", so it has to be
			// joined with path here.
			String filepath = path + File.separator + filename;

			prop = new Properties();

			FileInputStream in = new FileInputStream(filepath);

			try {
				prop.load(in);
			} finally {
				in.close();
			}

			Enumeration list = prop.keys();

			while (list.hasMoreElements()) {
				String name = (String) list.nextElement();
				String temp = (String) prop.get(name);
				// Properties.load decodes the file as ISO-8859-1, one char per byte, so
				// re-encoding with 8859_1 gives back the raw bytes and new String decodes them
				// with the platform charset. A Korean character stored as two raw bytes, for
				// example, comes back as one character when the default charset is a two-byte
				// Korean encoding.
				prop.put(name, new String(temp.getBytes("8859_1")));
			}
		} catch (IOException e) {
			throw e;
		}
		return prop;
	}

	/**
	 * 기존의 아이템을 변경한다.
	 * 
	 * @param key
	 *            String key name
	 * @param obj
	 *            Object Properties 객체 또는 문자열로 저장할 값
	 * @return void
	 */
	public void changeItem(String key, Object obj) throws IOException {
		try {
			// Deletes the old file, drops the key and rewrites the index before the new value is
			// written.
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
	 *            Object Properties 객체 또는 문자열로 저장할 값
	 * @return void
	 */
	public void appendItem(String key, Object obj) throws IOException {
		try {
			String filepath;
			if (obj instanceof Properties) {
				// This resolves to this class's private save, not ObjectRepository's, so the
				// stored name is relative to path rather than a full path.
				filepath = save(key, obj);
			} else {
				// Any other value is written as the text that print produces from it.
				filepath = saveString(key, obj);
			}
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
				buf.append("\r\n");
			}
			in.close();
		} catch (IOException e) {
			throw e;
		}
		return buf.toString();
	}

	// 리포지토리 item을 insert한다.
	private String saveString(String key, Object value) throws IOException {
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
			out.print(value);
			out.close();
		} catch (IOException e) {
			throw e;
		}

		return rtn;
	}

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
			Properties prop = (Properties) value;
			FileOutputStream out = new FileOutputStream(filename);
			// The key becomes the header comment line of the written file.
			prop.save(out, key);
			out.close();
		} catch (IOException e) {
			throw e;
		}

		return rtn;
	}

	public String[] getItems() {
		// The array is sized from the table before enumerating, and its order follows Hashtable
		// enumeration, so it is unspecified.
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
		// If loadTable fails, the error is only logged and the repository is left with an empty
		// index.
		table = new Properties();
		try {
			loadTable();
		} catch (Exception e) {
			logger.error("",e);
		}
	}
}
