package com.ralbefen.common.file;

import com.ralbefen.common.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description serialization 파일 처리 클래스. serialization파일은 특정 형태의 정해진 serialize가능한 object로만
 *              사용 가능함
 * @packageName com.ralbefen.common.file
 * @fileName SerializationFile.java
 */
public class SerializationFile {
	private static final Logger logger = LoggerFactory.getLogger(SerializationFile.class);

	/** Object Input Stream object */
	private ObjectInputStream m_ois;

	/** Object Output Stream object */
	private ObjectOutputStream m_oos;

	/** File handler object */
	private File m_fFsfile;

	/**
	 * fsFile init
	 * 
	 * @param sFsfile
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public void init(String sFsfile) throws FileNotFoundException, IOException {
		init(new File(sFsfile));
	}

	/**
	 * fsFile init
	 * 
	 * @param fFsfile
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public void init(File fFsfile) throws FileNotFoundException, IOException {
		if (m_fFsfile != fFsfile) {
			close();
			m_fFsfile = fFsfile;
		}
	}

	/**
	 * called when clean up
	 * 
	 * @throws java.io.IOException
	 */
	public void init() throws IOException {
		boolean isDelete = false;

		if (m_fFsfile != null) {
			// Streams are closed before deleting so the file is no longer held open.
			close();

			if (m_fFsfile.exists()) {
				isDelete = m_fFsfile.delete();

				if (isDelete == false) {
					throw new IOException(m_fFsfile.getName() + " 파일을 삭제하는데 실패하였습니다.");
				}
			}

			// Keeps the same file bound, so the next read or write reopens it and the next write
			// creates it again.
			init(m_fFsfile);
		}
	}

	/**
	 * Object를 Input Stream을 통해 읽어들임.
	 * 
	 * @return object를 반환함
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.io.IOException
	 */
	public Object readObject() throws IOException, ClassNotFoundException {
		if (m_ois == null) {
			// Opened lazily on the first read, and the stream header is read here, so the file
			// must already exist.
			m_ois = new ObjectInputStream(new FileInputStream(m_fFsfile));
		}

		return m_ois.readObject();
	}

	/**
	 * Object를 Serialize 함
	 * 
	 * @param obj
	 * @throws java.io.IOException
	 */
	public void writeObject(Object obj) throws IOException {
		if (m_oos == null) {
			// Opened on the first write after construction or close(); without append mode this
			// replaces any existing file contents.
			m_oos = new ObjectOutputStream(new FileOutputStream(m_fFsfile));
		}

		m_oos.writeObject(obj);

		// reset() clears the stream's record of already written objects, so writing the same
		// object again after it changed stores its current state instead of a back-reference to
		// the first copy.
		m_oos.reset();
	}

	/**
	 * file 존재 여부 확인
	 * 
	 * @return
	 */
	public boolean exists() {
		return m_fFsfile.exists();
	}

	/**
	 * 해당 file의 절대 경로 조회
	 * 
	 * @return absolute path
	 */
	public String getAbsolutePath() {
		return m_fFsfile.getAbsolutePath();
	}

	/**
	 * stream 연결 종료
	 */
	public void close() {
		IOUtil.closeQuietly(m_ois);
		IOUtil.closeQuietly(m_oos);
		// closed streams must be reopened on the next read/write
		m_ois = null;
		m_oos = null;
	}
}
