package com.ralbefen.common.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

/**
 * 오브젝트 repository. repository item 을 file 에 object 형태로 save한다.
 */
public class ObjectRepository extends Repository {
	/**
	 * The table maps each item key to the location of its file, and is itself stored as rep_name +
	 * ".rep" under path.
	 */
	String	rep_name	= null;
	String	ext			= "";
	String	path;
	boolean	randomize	= false;

	public ObjectRepository(String path, String repository_name) {
		this.path = path;
		this.rep_name = repository_name;
		this.table = new Properties();
	}

	public void loadTable() throws IOException {
		try {
			// loadTable and saveTable build the same file name, so a saved table is read back from
			// where it was written.
			String filepath = path + File.separator + rep_name + ".rep";
			FileInputStream in = new FileInputStream(filepath);
			try {
				table.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw e;
		}
	}

	public void saveTable() throws IOException {
		String filepath = path + File.separator + rep_name + ".rep";
		try {

			FileOutputStream fout = new FileOutputStream(filepath);
			table.save(fout, "Repository file - " + rep_name);
			fout.close();
		} catch (IOException e) {
			throw e;
		}
	}

	public void remakeTable() {

	}

	/**
	 * @param ext
	 *            파일 확장자
	 */
	public void setFileExtension(String ext) {
		this.ext = ext;
	}

	/**
	 * 파일명 랜덤화 플래그를 켠다.
	 */
	protected void setFileRandomize() {
		randomize = true;
	}

	/**
	 * 파일명 랜덤화 플래그를 끈다.
	 */
	protected void resetFileRandomize() {
		randomize = false;
	}

	private String save(String key, Object value) throws IOException {
		String filename;
		// An empty extension leaves the key as the file name; otherwise "." + ext is added. For
		// example, key "a" with ext "dat" gives path/a.dat.
		if (ext.length() == 0) {
			filename = path + File.separator + key;
		} else {
			filename = path + File.separator + key + "." + ext;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			throw e;
		}

		// The full path is returned, and getItem later opens this value directly.
		return filename;
	}

	/**
	 * Get Item
	 * 
	 * @param key
	 *            key 명
	 * @return Object 저장된 item object
	 * @exception IOException
	 *                , Exception
	 */
	public Object getItem(String key) throws IOException, Exception {
		// An unknown key gives a null path, and FileInputStream then throws NullPointerException.
		String filepath = (String) table.get(key);
		Object temp = null;
		try {
			FileInputStream fin = new FileInputStream(filepath);
			try {
				ObjectInputStream in = new ObjectInputStream(fin);
				temp = in.readObject();
				in.close();
			} finally {
				fin.close();
			}
		} catch (IOException ie) {
			throw ie;
		} catch (Exception e) {
			throw e;
		}
		return temp;
	}

	/**
	 * remove Item
	 * 
	 * @param key
	 *            key name
	 * @return void
	 */
	public void removeItem(String key) throws IOException {
		try {
			// The table holds the full path (ObjectRepository) or the name under path (its
			// subclasses); both name the same file under path.
			File fh = new File(path, new File(String.valueOf(table.get(key))).getName());
			fh.delete();
			// The table file is rewritten after each removal, so the .rep file follows the
			// in-memory table.
			table.remove(key);
			saveTable();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Append Item
	 * 
	 * @param key
	 *            키이름
	 * @param value
	 *            저장할 oject
	 * @return void
	 */
	public void appendItem(String key, Object value) throws IOException {
		try {
			String filepath = save(key, value);
			if (filepath != null) {
				// Only the in-memory table changes here; saveTable must be called to keep the
				// entry.
				table.put(key, filepath);
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * 기존의 아이템을 변경한다.
	 * 
	 * @param key
	 *            String key name
	 * @param value
	 *            Object 저장할 oject
	 * @return void
	 */
	public void changeItem(String key, Object value) throws IOException {
		try {
			// Replacement is a remove followed by an append. If the append fails, the old file and
			// entry are already gone.
			removeItem(key);
			appendItem(key, value);
		} catch (IOException e) {
			throw e;
		}
	}
}
