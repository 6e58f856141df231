/*
 * Stores variable-length byte records in one random-access file split into 4096-byte units, each
 * holding a use flag, a big-endian next-unit index, a length, an 87-byte name and 4000 data bytes.
 * initSpool picks keyed mode (.fs, where records are looked up by name) or FIFO mode (.fq), and
 * the other mode's methods then throw IOException. Writes claim free units from an in-memory
 * bitmap, chain them on disk and set the head unit's flag last. recoverSpool rebuilds the bitmap
 * and the index by scanning for flagged heads, and deletes or dequeues clear only the head flag.
 */
package com.ralbefen.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 아무리 많은 파일을 저장하기 위해서 할당한 공간이 넘어가도 오류를 리턴한다.
 */
public final class LimitSpoolFile {
	static Logger logger = Logger.getLogger(LimitSpoolFile.class);
	
	/**
	 * In-memory handle for a record: the payload byte count plus its unit indices in chain order,
	 * which read and deQueue walk instead of following the on-disk links.
	 */
	public final class iMASFile{
		public int TotalLength = 0;
		public int[] IndexArray = null;
	}

	/**
	 * One flag per unit, true while a record owns it; m_iUnusedUnitCount must equal the number of
	 * false entries, which checkValid verifies.
	 */
	public boolean[] m_bUse = null;
	public boolean m_bInit = false;

	// 파일 시스템 방식에서 쓰이는 해쉬 테이블
	private Hashtable m_htFileTable = null;
	// Queue 방식에서 쓰이는 링크드 리스트
	private LinkedList m_llFileQueue = null;

	private int m_iType = 0;
	private String m_sFileName = null;

	/**
	 * Allocation cursor: free-unit searches start here and wrap to 0, and freeing pulls it back to
	 * the lowest freed index, so low units are reused first.
	 */
	private int m_iCurrentUnitIndex = 0;
	private int m_iUnusedUnitCount = 0;

	// 실제 파일에 쓰는 부분
	private RandomAccessFile m_Spool = null;

	public static final int FILE_SYSTEM = 0;
	public static final int FILE_QUEUE= 1;


	/**
	 * 524032 units; the largest offset, 524031 * 4096 = 2,146,430,976, and the largest free size,
	 * 524032 * 4000 = 2,096,128,000, both fit in int arithmetic.
	 */
	private static final int m_iMaxUnitCount = 131008 * 4;

	/**
	 * Opens the file in "rw" mode, which does not truncate it, but marks every unit free, so
	 * existing records stay invisible unless recoverSpool follows up.
	 */
	public void initSpool(String sFilename, int Type) throws IOException {
		if(m_bInit)
			throw new IOException("Already Init");

		if(Type == FILE_SYSTEM) {
			m_sFileName = sFilename + ".fs";
		}
		else if(Type == FILE_QUEUE) {
		   	m_sFileName = sFilename + ".fq";
		}
		else {
			throw new IOException("Not Supported Type");
		}

		m_iType = Type;
		m_iUnusedUnitCount = m_iMaxUnitCount;
		m_bUse = new boolean[m_iMaxUnitCount];
		for(int i = 0 ; i < m_iMaxUnitCount ; i++)
			m_bUse[i] = false;

		if(m_iType == FILE_SYSTEM)
			m_htFileTable = new Hashtable();
		else 
			m_llFileQueue = new LinkedList();

		m_Spool = new RandomAccessFile(m_sFileName, "rw");
		m_bInit = true;
	}

	public void recoverSpool(String sFilename, int Type) throws IOException {
		initSpool(sFilename, Type);

		byte[] Contents = new byte[4000];
		byte[] FileName = new byte[87];
		long Current_Offset = 0;
		int  Current_Index = 0;

		// 현재 열린 파일의 크기를 기반으로 유닛의 총 갯수 계산
		int i, j;
		// A trailing partial unit is ignored: a file length of 10,000 bytes gives 2 units.
		int iSize = (int)(m_Spool.length() / 4096);
		for(j = 0 ; j < iSize  ; j++) {
			m_Spool.seek(j * 4096);
			// Only head units carry flag 1, because every unit is written with 0 and the head flag
			// is set afterwards; the rest of a chain is reached through the links.
			if(m_Spool.readByte() == 1) {
				// 파일이 열려있을 경우에만...
				int NextIndex = j;
				int DataSize = 0;
				int TotalSize = 0;
				Vector tmpVector = new Vector();

				int idx = 0;
				iMASFile file = new iMASFile();
				// Follows next-index links until the -1 written on the last unit, summing the
				// stored lengths; FileName holds the same bytes in every unit of a record.
				do {
					m_Spool.seek(NextIndex * 4096);
					Current_Index = (int)(m_Spool.getFilePointer() / 4096);
					m_Spool.skipBytes(1);
					NextIndex = m_Spool.readInt();
					DataSize = m_Spool.readInt();
					TotalSize += DataSize;
					m_Spool.read(FileName);
					m_Spool.skipBytes(4000);

					tmpVector.add(String.valueOf(Current_Index));
				} while(NextIndex >= 0);

				file.IndexArray = new int[tmpVector.size()];
				file.TotalLength = TotalSize;
				for(i = 0 ; i < tmpVector.size() ; i++ ) {
					file.IndexArray[i] = Integer.parseInt((String)tmpVector.elementAt(i));
					m_bUse[file.IndexArray[i]] = true;
					m_iUnusedUnitCount--;
				}

				// 메모리 정리
				tmpVector.clear();
				tmpVector = null;

				// trim() drops the zero padding after the name, so the key matches the name given
				// to write when that name fit in 87 bytes.
				if(Type == FILE_SYSTEM) {
					m_htFileTable.put((new String(FileName)).trim(), file);
				}
				else if(Type == FILE_QUEUE) {
					// After recovery, queue order is the order of the head units in the file.
					m_llFileQueue.addLast(file);
				}
			}
			else {
				m_Spool.skipBytes(4095);
			}
		}
	}

	public final synchronized String[] getFileList() {
		Enumeration keys = m_htFileTable.keys();
		String[] filenames = new String[m_htFileTable.size()];

		int i = 0;
		while(keys.hasMoreElements()) {
			filenames[i] = (String)keys.nextElement();
			i = i + 1;
		}

		return filenames;
	}

	/**
	 * delete returns false for a missing name, so this also works as a plain write.
	 */
	public final void overwriteObject(String sMessageId, Object obj) throws IOException
	{
		delete(sMessageId);
		writeObject(sMessageId, obj);
	}

	public final void overwrite(String sMessageId, byte[] inData) throws IOException
	{
		delete(sMessageId);
		write(sMessageId, inData);
	}

	public final void writeObject(String sMessageId, Object obj) throws IOException 
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] rtn = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);

			rtn =  baos.toByteArray();
			write(sMessageId, rtn);
		}
		finally {
			try {
				oos.close();
				oos = null;
			}
			catch(Exception e) {
				oos = null;
			}
			finally{
				oos = null;
			}
		}
	}
    
	/**
	 * All checks run before any unit is claimed, so a rejected write leaves the bitmap and the
	 * table unchanged.
	 */
	public final synchronized void write(String sMessageId, byte[] inData) throws IOException {
		if(m_iType != FILE_SYSTEM)
			throw new IOException("Not FILE_SYSTEM");

		iMASFile file = null;
		if((file = (iMASFile)m_htFileTable.get(sMessageId)) != null) {
			throw new IOException("File Already Exists");
		}

		// The zero test covers empty data, which passes the size test yet needs one unit; since
		// free units times 4000 covers the length, the free-unit search below always ends.
		if(inData.length > m_iUnusedUnitCount * 4000 || m_iUnusedUnitCount == 0)
			throw new IOException("Not Enough Space");

		int StartOffset = 0;
		int TotalLength = 0;
		int Length = 0;
		byte[] buf = new byte[4096];

		file = new iMASFile();

		int UnitNum = 0;
		// Ceiling division with a minimum of one: 9000 bytes gives 2 remainder 1000, so 3 units;
		// 8000 gives 2; 0 gives 1.
		UnitNum = inData.length / 4000;
		if(inData.length % 4000 != 0 || UnitNum == 0)
		    UnitNum++;

		file.IndexArray = new int[UnitNum];
		for(int i = 0 ; i < UnitNum ; i++) {
			while(m_bUse[m_iCurrentUnitIndex] == true) {
				m_iCurrentUnitIndex++;
				if(m_iCurrentUnitIndex == m_iMaxUnitCount) {
					m_iCurrentUnitIndex = 0;
				}
			}

			file.IndexArray[i] = m_iCurrentUnitIndex;
			m_bUse[m_iCurrentUnitIndex] = true;
			m_iUnusedUnitCount--;
		}
		file.TotalLength = inData.length;

		int NextIndex = -1;

		// 유닛 구조: 사용 플래그(1) + 다음 인덱스(4) + 길이(4) + 이름(87) + 데이터(4000)
		buf[0] = (byte)0;

		// The name is encoded with the platform default charset and cut to 87 bytes; the rest of
		// bytes 9 to 95 stay zero in the fresh buffer.
		byte[] tmp = sMessageId.getBytes();
		System.arraycopy(tmp, 0, buf, 9, (87 <= tmp.length) ? 87 : tmp.length);
		for(int i = 0 ; i < UnitNum ; i++) {
			StartOffset = TotalLength;
			TotalLength += 4000;

			if(TotalLength <= inData.length) {
				Length = 4000;
			}
			else {
				Length = inData.length % 4000;
			}

			System.arraycopy(inData, StartOffset, buf, 96, Length);

			if(i == UnitNum - 1)
				NextIndex = -1;
			else
				NextIndex = file.IndexArray[i + 1];

			buf[1] = (byte)((NextIndex >>> 24) & 0xFF);
			buf[2] = (byte)((NextIndex >>> 16) & 0xFF);
			buf[3] = (byte)((NextIndex >>> 8) & 0xFF);
			buf[4] = (byte)((NextIndex >>> 0) & 0xFF);

			buf[5] = (byte)((Length >>> 24) & 0xFF);
			buf[6] = (byte)((Length >>> 16) & 0xFF);
			buf[7] = (byte)((Length >>> 8) & 0xFF);
			buf[8] = (byte)((Length >>> 0) & 0xFF);

			m_Spool.seek(file.IndexArray[i] * 4096);
			m_Spool.write(buf);
			m_htFileTable.put(sMessageId, file);
		}

		// The head flag is set only after every unit is on disk, so recovery never starts from a
		// chain whose head is still 0. Zero-length data takes one unit, so IndexArray is never empty.
		m_Spool.seek(file.IndexArray[0] * 4096);
		m_Spool.writeByte(1);
	}

	public Object readObject(String sMessageID)throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = null;
		Object rtn = null;

		try {
			byte[] data = read(sMessageID);
			if(data == null)
				return null;
			ois = new ObjectInputStream(new ByteArrayInputStream( data) );
			rtn = ois.readObject();
		}
		finally {
			try {
				ois.close();
				ois = null;
			}
			catch(Exception e) {
				ois = null;
			}
			finally {
				ois = null;
			}
		}

		return rtn;
	}

	public final synchronized byte[] read(String sMessageID) throws IOException {
		if(m_iType != FILE_SYSTEM)
			throw new IOException("Not FILE_SYSTEM");

		iMASFile file = null;
		byte[] outData = null;
		byte[] buf = null;

		if((file = (iMASFile)m_htFileTable.get(sMessageID)) != null)
		{
			outData = new byte[file.TotalLength];
			buf = new byte[4096];

			int TotalLength = file.TotalLength;
			for(int i = 0 ; i < file.IndexArray.length ; i ++) {
				m_Spool.seek(file.IndexArray[i] * 4096);
				m_Spool.read(buf);

				// TotalLength counts down by 4000 per unit, and a unit is full while the count
				// stays at or above zero. For 9000 bytes it goes 5000, 1000, -3000, so the third
				// unit copies 9000 % 4000 = 1000 bytes; for 8000 bytes the count reaches exactly
				// 0, which keeps the second unit full.
				TotalLength -= 4000;
				if(TotalLength >= 0) {
					System.arraycopy(buf, 96, outData, i * 4000, 4000);
				}
				else {
					System.arraycopy(buf, 96, outData, i * 4000, (file.TotalLength % 4000));
				}
			}
		}

		return outData;
	}

	/**
	 * Returns false for an unknown name. Otherwise it frees the units in memory and clears only
	 * the head flag on disk, which is enough for recoverSpool to skip the chain.
	 */
	public final synchronized boolean delete(String sMessageId) throws IOException {
		if(m_iType != FILE_SYSTEM)
			throw new IOException("Not FILE_SYSTEM");

		iMASFile file = null;
		if((file = (iMASFile)m_htFileTable.remove(sMessageId)) != null) {
			for(int i = 0 ; i < file.IndexArray.length ; i++) {
				m_bUse[file.IndexArray[i]] = false;
				m_iUnusedUnitCount++;

				if(m_iCurrentUnitIndex > file.IndexArray[i]) {
					m_iCurrentUnitIndex = file.IndexArray[i];
				}
			}

			m_Spool.seek(file.IndexArray[0] * 4096);
			m_Spool.writeByte(0);
			return true;
		}

		return false;
	}

	/**
	 * Closes and deletes the spool file. Each clear has its own try because only one of the two
	 * collections is ever non-null.
	 */
	public final synchronized void close() {
		try {
			m_htFileTable.clear();
		}	
		catch(Exception e) {
		}

		try {
			m_llFileQueue.clear();
		}	
		catch(Exception e) {
		}

		try {
			m_Spool.close();
		}	
		catch(Exception e) {
		}

		m_htFileTable = null;
		m_llFileQueue = null;
		m_Spool = null;

		File f = new File(m_sFileName);
		f.delete();
	}

	/**
	 * Same as close but keeps the file, so recoverSpool with the same base name can rebuild the
	 * records.
	 */
	public final synchronized void close2() {
		try {
			m_htFileTable.clear();
		}	
		catch(Exception e) {
		}

		try {
			m_llFileQueue.clear();
		}	
		catch(Exception e) {
		}

		try {
			m_Spool.close();
		}	
		catch(Exception e) {
		}

		m_htFileTable = null;
		m_llFileQueue = null;
		m_Spool = null;
	}

	/**
	 * m_bInit is reset because initSpool refuses a second call; the substring strips the suffix,
	 * so "Test.fs" becomes "Test" and initSpool appends ".fs" again.
	 */
	public final synchronized void clear() throws IOException {
		try {
			m_htFileTable.clear();
		}
		catch(Exception e) {
		}

		try {
			m_llFileQueue.clear();
		}
		catch(Exception e) {
		}

		try {
			m_Spool.close();
		}
		catch(Exception e) {
		}

		m_htFileTable = null;
		m_llFileQueue = null;
		m_Spool = null;

		File f = new File(m_sFileName);
		f.delete();

		m_bInit = false;
		initSpool(m_sFileName.substring(0, m_sFileName.length() - 3), m_iType);
	}

	/**
	 * Uses the same allocation and layout as write, with bytes 9 to 95 left zero; the record joins
	 * the queue only after its head flag is on disk.
	 */
	public final synchronized void enQueue(byte[] inData) throws IOException {
		if(m_iType != FILE_QUEUE)
			throw new IOException("Not FILE_QUEUE");
		
		iMASFile file = null;

		if(inData.length > m_iUnusedUnitCount * 4000 || m_iUnusedUnitCount == 0)
			throw new IOException("Not Enough Space");

		int StartOffset = 0;
		int TotalLength = 0;
		int Length = 0;
		byte[] buf = new byte[4096];

		file = new iMASFile();

		int UnitNum = inData.length / 4000;
		if(inData.length % 4000 != 0 || UnitNum == 0)
		    UnitNum++;

		file.IndexArray = new int[UnitNum];
		for(int i = 0 ; i < UnitNum ; i++) {
			while(m_bUse[m_iCurrentUnitIndex] == true) {
				m_iCurrentUnitIndex++;
				if(m_iCurrentUnitIndex == m_iMaxUnitCount) {
					m_iCurrentUnitIndex = 0;
				}
			}

			file.IndexArray[i] = m_iCurrentUnitIndex;
			m_bUse[m_iCurrentUnitIndex] = true;
			m_iUnusedUnitCount--;
		}
		file.TotalLength = inData.length;

		int NextIndex = -1;

		buf[0] = (byte)0;
		for(int i = 0 ; i < UnitNum ; i++) {
			StartOffset = TotalLength;
			TotalLength += 4000;

			if(TotalLength <= inData.length) {
				Length = 4000;
			}
			else {
				Length = inData.length % 4000;
			}

			System.arraycopy(inData, StartOffset, buf, 96, Length);

			if(i == UnitNum - 1)
				NextIndex = -1;
			else
				NextIndex = file.IndexArray[i + 1];

			buf[1] = (byte)((NextIndex >>> 24) & 0xFF);
			buf[2] = (byte)((NextIndex >>> 16) & 0xFF);
			buf[3] = (byte)((NextIndex >>> 8) & 0xFF);
			buf[4] = (byte)((NextIndex >>> 0) & 0xFF);

			buf[5] = (byte)((Length >>> 24) & 0xFF);
			buf[6] = (byte)((Length >>> 16) & 0xFF);
			buf[7] = (byte)((Length >>> 8) & 0xFF);
			buf[8] = (byte)((Length >>> 0) & 0xFF);

			m_Spool.seek(file.IndexArray[i] * 4096);
			m_Spool.write(buf);
		}
		m_Spool.seek(file.IndexArray[0] * 4096);
		m_Spool.writeByte(1);

		m_llFileQueue.addLast(file);
	}

	/**
	 * Takes the oldest record, reads it the way read does, then frees it the way delete does.
	 */
	public final synchronized byte[] deQueue() throws IOException {
		if(m_iType != FILE_QUEUE)
			throw new IOException("Not FILE_QUEUE");

		iMASFile file = null;

		byte[] outData = null;
		byte[] buf = null;

		// On an empty queue poll returns null, and so does deQueue.
		if((file = (iMASFile)m_llFileQueue.poll()) != null) {
			outData = new byte[file.TotalLength];
			buf = new byte[4096];

			int TotalLength = file.TotalLength;

			for(int i = 0 ; i < file.IndexArray.length ; i ++) {
				m_Spool.seek(file.IndexArray[i] * 4096);
				m_Spool.read(buf);

				TotalLength -= 4000;
				if(TotalLength >= 0) {
					System.arraycopy(buf, 96, outData, i * 4000, 4000);
				}
				else {
					System.arraycopy(buf, 96, outData, i * 4000, (file.TotalLength % 4000));
				}
			}

			for(int i = 0 ; i < file.IndexArray.length ; i++) {
				m_bUse[file.IndexArray[i]] = false;
				m_iUnusedUnitCount++;

				if(m_iCurrentUnitIndex > file.IndexArray[i]) {
					m_iCurrentUnitIndex = file.IndexArray[i];
				}
			}

			m_Spool.seek(file.IndexArray[0] * 4096);
			m_Spool.writeByte(0);
		}

		return outData;
	}

	/**
	 * Returns false when the count of free flags in m_bUse differs from m_iUnusedUnitCount; both
	 * counts and the record count are logged.
	 */
	public final synchronized boolean checkValid() {
		boolean bRet = true;
		int count = 0;

		for(int i = 0 ; i < m_iMaxUnitCount ; i++) {
			if(m_bUse[i] == false)
			   count++;
		}

		if(count == m_iUnusedUnitCount)
			logger.info("  OK    : " + count + "(m_bUse) == " + m_iUnusedUnitCount + "(m_iUnusedUnitCount)");
		else {
			logger.info("  Error : " + count + "(m_bUse) == " + m_iUnusedUnitCount + "(m_iUnusedUnitCount)");
			bRet = false;
		}

		if(m_iType == FILE_SYSTEM)
			logger.info("  Current File Num : " + m_htFileTable.size());
		else
			logger.info("  Current File Num : " + m_llFileQueue.size());

		return bRet;
	}

	public final synchronized int getFreeSize() {
		return m_iUnusedUnitCount * 4000;
	}

	public final synchronized int size() {
		if (m_iType == FILE_SYSTEM){
			return m_htFileTable.size();
		}else{
			return m_llFileQueue.size();
		}
	}

	public final boolean isEmpty() {
		if (m_iType == FILE_SYSTEM){
			return m_htFileTable.isEmpty();
		}else{
			return m_llFileQueue.isEmpty();
		}
	}	
}
