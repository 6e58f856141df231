package com.ralbefen.common.util;

import com.ralbefen.common.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class : 파일 관련 메소드를 제공한다.
 * <p>&nbsp;</p>
 */
public class FileUtil extends FileUtils{
	private static final Logger log = LoggerFactory.getLogger(FileUtil.class);
	/**
	 * Maps a source path string to the Counter used as its copy lock. Keys are the exact path
	 * strings, so two spellings of the same file get separate locks.
	 */
	private static Map<String, Counter> syncFileMap = Collections.synchronizedMap(new HashMap<String, Counter>());

	/**
	 * 동기화 함수에 대한 동기화 확인을 위해 ++
	 */
	private static synchronized Counter increaseSyncFileCount(String filePath) {
		Counter counter = null;
		try {
			counter = syncFileMap.get(filePath);
		} catch (Exception ex) {
			counter = null;
		}
		if (counter == null) {
			counter = new Counter(0);
			syncFileMap.put(filePath, counter);
		} else {
			counter = syncFileMap.get(filePath);
		}
		counter.increase();
		return counter;
	}

	/**
	 * 동기화 함수에 대한 동기화 확인을 위해 --
	 * @param filePath
	 */
	private static synchronized void decreaseSyncFileCount(String filePath) {
		try {
			Counter rtnCnt = null;
			rtnCnt = syncFileMap.get(filePath);
			if(rtnCnt == null)
				return;
			// The entry is removed once its count reaches zero, so the map holds only paths with
			// active copies.
			if (rtnCnt.decrease() <= 0) {
				syncFileMap.remove(filePath);
			}
		} catch (Exception ex) {
			log.error("[FileUtil][decreaseSyncFileCount]" + ex.toString(),ex);
		}
	}

	/**
	 * 파일 또는 디렉토리를 강제 삭제한다. 실패하면 false 를 반환한다.
	 *
	 * @param fileOrDirPath
	 * @return
	 */
	public static boolean forceDelete(String fileOrDirPath) {
		try {
			// Directories are deleted recursively. Any failure is logged and reported as false
			// instead of thrown.
			forceDelete(new File(fileOrDirPath));
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * 파일을 복사한다. 같은 원본 파일에 대한 복사는 동기화된다.
	 * 
	 * @param srcFilePath
	 * @param destFilePath
	 * @throws IOException
	 */
	public static final void syncCopyFile(String srcFilePath, String destFilePath) throws IOException {
		// Only copies from the same source path string are serialized. Different sources, and the
		// destination, are not locked.
		synchronized (increaseSyncFileCount(srcFilePath)) {
			try {
				File srcFile = new File(srcFilePath);
				File desFile = new File(destFilePath);
				forceCopyFile(srcFile, desFile);
			} catch (IOException e) {
				throw e;
			} finally {
				// The count drops while the lock is still held, whether the copy succeeds or
				// throws.
				decreaseSyncFileCount(srcFilePath);
			}
		}
	}

	/**
	 * create dir and file copy
	 * @param srcFile
	 * @param destFile
	 * @throws IOException
	 */
	private static final void forceCopyFile(File srcFile, File destFile) throws IOException {
		// forceMkdir creates any missing parent directories. It throws if a non-directory already
		// exists at the parent path.
		forceMkdir(destFile.getParentFile());
		copyFile(srcFile, destFile);
	}

	/**
	 * 	org.apache.commons.io.FileUtils.readFileToString overloading
	 */
	public static String readFileToString(String filePath) throws IOException {
		return readFileToString(new File(filePath));
	}

	/**
	 * 	org.apache.commons.io.FileUtils.readFileToString overloading
	 */
	public static String readFileToString(String filePath, String encoding) throws IOException {
		return readFileToString(new File(filePath), encoding);
	}

	/**
	 * 	org.apache.commons.io.FileUtils.writeStringToFile overloading
	 */
	public static void writeStringToFile(String filePath, String data) throws IOException {
		writeStringToFile(new File(filePath), data);
	}

	/**
	 * 경로에 파일을 생성 후 데이터를 기록한다.
	 *
	 * @param filePath
	 * @param data
	 * @param encoding
	 * @param append
	 * @param createFile
	 * @return
	 */
	public static boolean writeStringToFile(String filePath, String data, String encoding, boolean append, boolean createFile) {
		try {
			File file = new File(filePath);
			// With createFile false, a missing file returns false and nothing is written. An
			// invalid encoding or an I/O error also returns false.
			if (!file.exists()) {
				if (createFile)
					file.createNewFile();
				else
					return false;
			}
			writeStringToFile(file, data, encoding, append);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * 파일 객체를 LinkedHashProperties 객체로 변환한다.
	 *
	 * @param file
	 * @return
	 */
	public static LinkedHashProperties toLinkedHashProperties(File file) {
		FileInputStream in=null;
		try {
			LinkedHashProperties prop = new LinkedHashProperties();
			in = openInputStream(file);
			// Properties.load(InputStream) reads the file as ISO-8859-1.
			prop.load(in);
			return prop;
		} catch (Exception e) {
			log.error(e.getMessage());
			// Any failure returns null, so callers must check for null. The stream is closed in
			// every case.
			return null;
		}finally {
			IOUtil.closeQuietly(in);
		}
	}

	/**
	 * 파일 객체를 Properties 객체로 변환한다.
	 *
	 * @param file
	 * @return
	 */
	public static Properties toProperties(File file) {
		FileInputStream in=null;
		try {
			Properties prop = new Properties();
			in = openInputStream(file);
			prop.load(in);
			return prop;
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}finally {
			IOUtil.closeQuietly(in);
		}
	}

	/**
	 * 파일 경로를 이용하여 Properties 객체로 변환한다.
	 *
	 * @param filePath
	 * @return
	 */
	public static Properties toProperties(String filePath) {
		// Returns a LinkedHashProperties, unlike toProperties(File), which returns a plain
		// Properties.
		return toLinkedHashProperties(new File(filePath));
	}
}
