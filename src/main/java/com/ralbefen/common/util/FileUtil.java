package com.ralbefen.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * - File 관련 Utility Class
 */
public class FileUtil {

	private static Logger log = Logger.getLogger(FileUtil.class);
	/**
	 * Maps a source path string to a shared Counter used as a lock, so copies of the same source
	 * run one at a time. The key is the path as written, so different spellings of one file get
	 * different locks.
	 */
	private static Hashtable<String, Counter> m_htSyncFileList = new Hashtable<String, Counter>();
	/* 동일 파일 카피 쓰레드 처리. */
	private static synchronized Counter increaseSyncFileCount(String filename) {
		Counter rtnCnt = null;
		try {
			rtnCnt = m_htSyncFileList.get(filename);
		} catch (Exception ex) {
			rtnCnt = null;
		}
		if (rtnCnt == null) {
			rtnCnt = new Counter(0);
			m_htSyncFileList.put(filename, rtnCnt);
		} else {
			rtnCnt = m_htSyncFileList.get(filename);
		}
		rtnCnt.increase();
		return rtnCnt;
	}

	private static synchronized void decreaseSyncFileCount(String filename) {
		try {
			Counter rtnCnt = null;
			rtnCnt = m_htSyncFileList.get(filename);
			if (rtnCnt == null)
				return;
			// The entry is removed once its count drops to zero, so the map holds only paths in
			// use.
			if (rtnCnt.decrease() <= 0)
				m_htSyncFileList.remove(filename);
		} catch (Exception ex) {
			System.out.println("[FileUtil][decreaseSyncFileCount]" + ex.toString());
		}
	}


	/**
	 * 	org.apache.commons.io.FileUtils.readFileToString overloading
	 */
	public static String readFileToString(String filePath) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(new File(filePath));
	}

	/**
	 * 	org.apache.commons.io.FileUtils.writeStringToFile overloading
	 */
	public static void writeStringToFile(String filePath, String data) throws IOException {
		org.apache.commons.io.FileUtils.writeStringToFile(new File(filePath), data);
	}

	/**
	 * <code>sDir</code> 디렉토리를 생성한다.
	 *
	 * @param sDir 생성할 디렉토리 명
	 * @throws IOException
	 */
	public static final void makeDirectory(String sDir) throws IOException {
		File fDir = new File(sDir);
		if (!fDir.exists()) {
			if (!fDir.mkdirs() && !fDir.isDirectory()) {
				throw new IOException("Cannot create this directory - " + sDir);
			}
		}
		// An existing plain file with this name is an error. mkdirs is skipped for it because
		// exists() is true.
		if (fDir.isFile()) {
			throw new IOException("The file with the same name already exists. - " + sDir);
		}
	}

	/**
	 * <code>strDir</code> 디렉토리아래 있는 Sub Directory와 파일을 모두 삭제한다.
	 *
	 * @param strDir 삭제하려는 디렉토리명
	 */
	public static final void clearDirectory(String strDir) {
		// strDir must be an existing directory. Otherwise list() returns null and the loop throws
		// NullPointerException.
		File fDir = new File(strDir);
		String[] flist = fDir.list();
		File tmpF;

		for (int i = 0; i < flist.length; i++) {
			tmpF = new File(fDir.getAbsoluteFile() + File.separator + flist[i]);
			if (tmpF.isFile()) { // 파일일 경우 그냥 삭제
				File fI = new File(fDir.getAbsoluteFile() + File.separator + flist[i]);
				fI.delete();
			} else { // 디렉토리일 경우 재귀적 호출
				// A subdirectory is emptied first because File.delete removes only empty
				// directories.
				String[] fileList = tmpF.list();
				if ((fileList != null) && (fileList.length > 0)) {
					clearDirectory(fDir.getAbsolutePath() + File.separator + flist[i]);
				}
				File fI = new File(fDir.getAbsolutePath() + File.separator + flist[i]);
				fI.delete();
			}
		}
	}

	/**
	 * <code>sDir</code> 디렉토리와 Sub Directroy 및 파일을 모두 지운다
	 *
	 * @param sDir 삭제하려는 디렉토리명
	 */
	public static final void removeDirectory(String sDir) {
		// Contents go first because delete removes only an empty directory.
		clearDirectory(sDir);
		new File(sDir).delete();
	}

	/**
	 * removeFiles()와 동일
	 *
	 * @param dir
	 * @param wildcard
	 * @return
	 */
	public static final int removeFilterFile(String dir, String wildcard) {
		return removeFiles(dir, wildcard);
	}

	/**
	 * <code>wildcard_filename</code> 와일드카드 규칙에 맞는 파일을 디렉토리에서 삭제한다.<br> <code>
	 * FileUtil.removeFiles("c:/tomcat", "*.access"); <br>or<br>
	 * FileUtil.removeFiles("c:\\tomcat", "my.*");</code> <br>
	 * 윈도우즈의 경우 '\\'와 '/' 둘다 경로 구분자로 사용되지만 '\'로 사용할 경우는 '\\'를 사용해야 한다.
	 *
	 * @param dir
	 * @param wildcard_filename
	 * @return 삭제된 건수 또는 오류가 발생할 경우 -1을 return
	 */
	public static final int removeFiles(String dir, String wildcard_filename) {
		try {
			return removeFiles(new File(dir), wildcard_filename);
		} catch (Exception e) {
			// Any exception, including a null dir, is reported as -1.
			return -1;
		}
	}

	/**
	 * <code>wildcard_filename</code> 와일드카드 규칙에 맞는 파일을 디렉토리에서 삭제한다.<br>
	 * <code>
	 * FileUtil.removeFiles(new File("c:/tomcat"), "*.access"); <br>
	 * </code> 윈도우즈의 경우 '\\'와 '/' 둘다 경로 구분자로 사용되지만 '\'로 사용할
	 * 경우는 '\\'를 사용해야 한다.
	 *
	 * @param dir
	 * @param wildcard_filename
	 * @return 삭제된 건수 또는 오류가 발생할 경우 -1을 return
	 */
	public static final int removeFiles(File dir, String wildcard_filename) {
		int removeCount = 0;
		try {
			// A missing directory or a blank pattern removes nothing and returns 0, not -1.
			if (dir == null || !dir.isDirectory() || StrUtil.isEmptyString(wildcard_filename)) {
				return 0;
			}

			// A name without '*' is deleted as one exact file, and the result is 1 or 0.
			if (wildcard_filename.indexOf('*') < 0) {
				// 와일드 카드를 사용하지 않고 직접 파일을 지정
				if (removeFile(new File(dir, wildcard_filename))) {
					return 1;
				} else {
					return 0;
				}
			}

			FilenameFilter ff = new WildCardFilter(wildcard_filename);
			File[] file = dir.listFiles(ff);

			for (int i = 0; i < file.length; i++) {
				try {
					if (file[i].delete()) {
						removeCount++;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return removeCount;
	}

	/**
	 * * 기호 1개만 처리됨. prefix가 나오고..sep * postfix
	 */
	private static class WildCardFilter implements FilenameFilter {
		String prefix;
		String postfix;

		/**
		 * Only the first '*' splits the pattern. "a*b*c" gives prefix "a" and postfix "b*c", and
		 * "*" alone matches every name.
		 */
		public WildCardFilter(String wildcard) throws Exception {
			int pos = wildcard.indexOf('*');
			prefix = wildcard.substring(0, pos).toLowerCase();
			postfix = ((pos + 1 < wildcard.length()) ? wildcard.substring(pos + 1) : "").toLowerCase();
		}

		public boolean accept(File dir, String fileName) {
			// The file name is lowered like the prefix and postfix, so matching ignores case.
			fileName = fileName.toLowerCase();
			if (fileName.startsWith(prefix) && fileName.endsWith(postfix)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * <code>strFile</code> 을 삭제한다.
	 *
	 * @param strFile 삭제하려는 파일
	 * @return 성공여부
	 */
	public static final boolean removeFile(String strFile) {
		try {
			File fu = new File(strFile);
			return removeFile(fu);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			return false;
		}
	}

	/**
	 * <code>file</code> 을 삭제한다.
	 *
	 * @param file 삭제하려는 File
	 * @return 성공여부
	 */
	public static final boolean removeFile(File file) {
		try {
			if (file.delete()) { // 정상 삭제
				return true;
			} else {
				// A file that is already gone counts as removed.
				return !file.exists();
			}
		} catch (RuntimeException ne) {
			return false;
		}
	}

	/**
	 * <code>strFile</code>을 읽을 수 있는지 확인한다.
	 *
	 * @param strFile 존재여부를 확인할 파일
	 * @return 파일을 읽을 수 있는지 여부
	 */
	public static final boolean isExist(String strFile) {
		File fu = new File(strFile);
		// This reports readability, so a file that exists but cannot be read gives false.
		return fu.canRead();
	}

	/**
	 * <code>sFile</code> 파일을 생성한다.
	 *
	 * @param sFile 생성할 파일 이름
	 * @throws IOException
	 */
	public static final void makeFile(String sFile) throws IOException {
		File file = new File(sFile);
		try {
			// createNewFile throws IOException when a parent directory is missing. The parents are
			// then created and creation is retried once. An existing file is left untouched.
			file.createNewFile();
		} catch (IOException e1) {
			try {
				new File(FileStrUtil.getDirectory(sFile)).mkdirs(); // 디렉토리 생성후
				file.createNewFile();
				// 생성
			} catch (IOException e2) { // 파일 생성도 디렉토리 생성도 실패했기 때문에 작업을 중단
				throw new IOException("Cannot create this file -> " + file);
			}
		}
	}

	/**
	 * <code>strDir</code> 디렉토리로 <code>strFile</code>을 카피한다.<br>
	 * 목적지의 디렉토리가 존재하지 않을 경우 디렉토리를 생성한다.
	 *
	 * @param strFile       카피할 파일
	 * @param strDir        카피될 디렉토리
	 * @throws IOException
	 */
	public static final void copyTo(String strFile, String strDir) throws IOException {
		// The destination is the directory with one trailing separator, plus the source name and
		// extension.
		copyFile(strFile, FileStrUtil.toDirString(strDir) + FileStrUtil.getNameExt(strFile));
	}

	/**
	 * <code>fileSrc</code> 화일을 <code>fileDest</code> 화일로 copy 한다.
	 *
	 * @param fileSrc  카피 대상 화일
	 * @param fileDest 카피 받을 화일
	 * @throws IOException
	 */
	public static final void copyFile(File fileSrc, File fileDest) throws IOException {
		// 8192 bytes is the buffer size for the overloads that take none.
		copyFile(fileSrc.getPath(), fileDest.getPath(), 8192);
	}

	/**
	 * <code>strSrcFile</code> 을 <code>strDestFile</code> 로 copy 한다.
	 *
	 * @param strSrcFile  카피 대상 화일
	 * @param strDestFile 카피 받을 화일
	 * @throws IOException
	 */
	public static final void copyFile(String strSrcFile, String strDestFile) throws IOException {
		copyFile(strSrcFile, strDestFile, 8192);
	}

	/**
	 * fileSrc 화일을 fileDest 화일로 copy 한다.
	 *
	 * @param fileSrc 카피 대상 화일
	 * @param fileDest 카피 받을 화일
	 * @param iBufferSize
	 * @throws IOException
	 */
	public static final void copyFile(File fileSrc, File fileDest, int iBufferSize) throws IOException {
		copyFile(fileSrc.getPath(), fileDest.getPath(), iBufferSize);
	}

	/**
	 * <code>strSrcFile</code>을 <code>strDestFile</code> 위치로 copy 한다.
	 *
	 * @param strSrcFile  카피 대상 화일
	 * @param strDestFile 카피 받을 화일
	 * @throws IOException
	 */
	public static final void copyFile(String strSrcFile, String strDestFile, int iBufferSize) throws IOException {
		// Lock on the per-source Counter. The finally block releases the count even when the copy
		// fails.
		synchronized (increaseSyncFileCount(strSrcFile)) {
			File srcFile = null;
			File desFile = null;
			try {
				srcFile = new File(strSrcFile);
				desFile = new File(strDestFile);
				// An existing destination is removed first. If it cannot be deleted, the copy is
				// refused with an IOException.
				if (desFile.exists()) {
					if (!desFile.delete()) {
						throw new IOException("[FileUtil][copyFile] " + "파일이 이미 존재하고 있습니다." + strDestFile);
					}
				}
				copyFile2(srcFile, desFile, iBufferSize);
			} catch (IOException ex) {
				throw ex;
			} finally {
				decreaseSyncFileCount(strSrcFile);
			}
		}
	}

	private static final void copyFile2(File strSrcFile, File strDestFile, int iBufferSize) throws IOException {
		FileInputStream fin = null;
		FileOutputStream fout = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			fin = new FileInputStream(strSrcFile);
			// If the output cannot be opened, for example when its parent directory is missing,
			// the directories are created and the open is tried once more. A second failure
			// propagates.
			try {
				fout = new FileOutputStream(strDestFile);
			} catch (Exception e) {
				e.printStackTrace();
				new File(FileStrUtil.getDirectory(strDestFile.getPath())).mkdirs();
				fout = new FileOutputStream(strDestFile);
			}
			bis = new BufferedInputStream(fin);
			bos = new BufferedOutputStream(fout);
			byte[] buffer = new byte[iBufferSize];
			int bytesRead = 0;
			while (true) {
				bytesRead = bis.read(buffer);
				if (bytesRead == -1) {
					break;
				} // end of if
				bos.write(buffer, 0, bytesRead);
			} // end of while(true)
			bos.flush();
			fout.flush();
		} finally {
			// Close errors are printed, not thrown, so they never hide an exception from the copy
			// itself. The buffered streams close first so they flush into the raw streams; the
			// later close of fin and fout has no further effect.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bis = null;
			bos = null;
			fin = null;
			fout = null;
		}
	}

	/**
	 * <code>strSrcFile</code>을 <code>strDestFile</code> 위치로 non-blocking mode 로 copy 한다.
	 *
	 * @param strSrcFile
	 *            카피 대상 화일
	 * @param strDestFile
	 *            카피 받을 화일
	 * @throws IOException
	 */
	public static final void nonBlockingCopyFile(String strSrcFile, String strDestFile, int iBufferSize)
			throws IOException {
		FileInputStream fin = null;
		FileOutputStream fout = null;
		FileChannel inc = null;
		FileChannel outc = null;
		java.nio.ByteBuffer buf = null;
		synchronized (increaseSyncFileCount(strSrcFile)) {
			File fTemp = new File(strDestFile);
			try {
				if (fTemp.exists()) {
					if (!fTemp.delete()) {
						throw new IOException("[FileUtil][copyFile] " + "파일이 이미 존재하고 있습니다." + strDestFile);
					}
				}
				fin = new FileInputStream(strSrcFile);
				fout = new FileOutputStream(strDestFile);
				inc = fin.getChannel();
				outc = fout.getChannel();
				buf = java.nio.ByteBuffer.allocateDirect(iBufferSize);
				// flip makes the bytes just read available to write, and clear then empties the
				// buffer for the next read.
				while (inc.read(buf) != -1) {
					buf.flip();
					outc.write(buf);
					buf.clear();
				}
			} catch (FileNotFoundException ex) {
				// Read and write failures, including a missing source or an undeletable
				// destination, are logged and passed on to the caller.
				log.error(LoggerAid.onlyOneLine(ex));
				throw ex;
			} catch (IOException ex) {
				log.error(LoggerAid.onlyOneLine(ex));
				throw ex;
			} finally {

				// close() here may also throw an IOException.
				if (fin != null)
					fin.close();
				fin = null;
				if (fout != null)
					fout.close();
				fout = null;
				if (inc != null)
					inc.close();
				inc = null;
				if (outc != null)
					outc.close();
				outc = null;
				buf = null;
				decreaseSyncFileCount(strSrcFile);
			}
		}
	}

	/**
	 * <code>fileSrc</code>를 <code>fileDest</code>로 move한다. 이동후 <code>fileSrc</code>에는 파일의 내용이
	 * 없음
	 *
	 * @param fileSrc 이동할 파일
	 * @param fileDest 목적지 파일
	 */
	public static final void moveFile(File fileSrc, File fileDest) {
		fileSrc.renameTo(fileDest);
	}

	/**
	 * <code>strFileSrc</code>를 <code>strFileDest</code>로 move 한다. 이동후 <code>strFileSrc</code>에는
	 * 파일의 내용이 없음
	 *
	 * @param strFileSrc
	 *            이동할 파일
	 * @param strFileDest
	 *            목적지 파일
	 */
	public static final void moveFile(String strFileSrc, String strFileDest) {
		new File(strFileSrc).renameTo(new File(strFileDest));
	}

	public static final void main(String[] args) {
		try {
			FileUtil.copyFile("d:/jakarta-jmeter-2.3.1.zip", "d:/aaa.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
