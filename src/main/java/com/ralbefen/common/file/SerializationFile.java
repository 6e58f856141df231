/*
 * Reads and writes Java-serialized objects in one file, opening the input or output stream on
 * first use and keeping it open for later calls. init(File) selects the file and closes the
 * streams of a previous one. init() closes both streams and deletes the file. Because close
 * discards both streams, the next read starts again at the file's beginning. The next write opens
 * a new FileOutputStream, which overwrites the file.
 */
package com.ralbefen.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 파일을 Serializable객체로 이용하기 위한 래퍼 클래스
 * </p>
 * 
 */
public class SerializationFile {

	static Logger logger = Logger.getLogger(SerializationFile.class);

	private ObjectInputStream m_ois;

	private ObjectOutputStream m_oos;

	private File m_fFsfile;

	public SerializationFile(){
	}

	public void init(String sFsfile)
	throws FileNotFoundException, IOException
	{
		init(new File (sFsfile));
	}
	public void init(File fFsfile)
	throws FileNotFoundException, IOException
	{
		// A different file closes the streams of the previous one.
		if (m_fFsfile != fFsfile) {
			close();
			m_fFsfile = fFsfile;
		}
	}

	public void init ()
	throws IOException
	{
		boolean isDelete = false;

		if (m_fFsfile !=  null)
		{
			close();

			if (m_fFsfile.exists())
			{
				isDelete = m_fFsfile.delete();

				if(!isDelete) {
					throw new IOException(m_fFsfile.getName()+" 파일을 삭제하는데 실패하였습니다.");
				}

			}
			init(m_fFsfile);
		}
	}

	public Object readObject() throws IOException, ClassNotFoundException{
		if (m_ois == null) {
			m_ois = new ObjectInputStream(new FileInputStream(m_fFsfile));
		}
		return m_ois.readObject();
	}

	public void writeObject(Object obj) throws IOException{
		if (m_oos == null) {
			m_oos = new ObjectOutputStream(new FileOutputStream(m_fFsfile));
		}
		m_oos.writeObject(obj);
		// reset clears the stream's record of objects already written, so writing the same object
		// again sends its current state rather than a back reference.
		m_oos.reset();
	}
	public boolean exists(){
		return m_fFsfile.exists();
	}
	public String getAbsolutePath(){
		return m_fFsfile.getAbsolutePath();
	}
	public void close() throws IOException{
		if (m_ois != null) m_ois.close();
		if (m_oos != null) m_oos.close();
		m_ois = null;
		m_oos = null;
	}
}
