package com.ralbefen.common.util;

import com.ralbefen.common.io.IOUtil;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SpoolFile을 처리하는 Class
 * 
 * 각 Spooling File은 4096 Byte를 하나의 단위로 함
 * 0Byte - Flag(Header Block 여부)
 * 1~4Byte - Next Index
 * 5~8Byte - Block Size
 * 9~95Byte - FileName
 * 96~4095(4000 Byte) - Data
 */
public final class LimitSpoolFile {
	private static final Logger logger = LoggerFactory.getLogger(LimitSpoolFile.class);
	/**
	 * 각 File에 대한 Hash Table에 저장할 실제 객체
	 */
	private final class iMASFile {
		public int TotalLength = 0;
		public int[] IndexArray = null;
	}

	/**
	 * 각 Unit Index 의 사용여부
	 */
	private boolean[] m_bUse = null;
	/**
	 * LimitSpoolFile이 초기화 되었는지 나타내는 FLAG
	 */
	private boolean m_bInit = false;
	/**
	 * Simple iMASFile Table
	 */
	private Hashtable m_htFileTable = null;
	/**
	 * Simple iMASFile Queue
	 */
	private LinkedList m_llFileQueue = null;
	/**
	 * 초기화 시 입력되는 TYPE정보 FILE_SYSTEM & FILE_QUEUE
	 */
	private int m_iType = 0;
	/**
	 * SpoolFile의 파일명
	 */
	private String m_sFileName = null;
	/**
	 * 현제 Unit 위치
	 */
	private int m_iCurrentUnitIndex = 0;
	/**
	 * 사용가능한 Unit Count, 4,000 Byte단위
	 */
	private int m_iUnusedUnitCount = 0;
	/**
	 * Spool 파일
	 */
	private RandomAccessFile m_Spool = null;
	/**
	 * 열리는 SpoolFile의 타입이 Filesystem 인지 Queue인지 결정
	 */
	public final static int FILE_SYSTEM = 0;
	public final static int FILE_QUEUE = 1;
	/**
	 * 사용되는 최대 Unit 제한
	 */
	private final static int m_iMaxUnitCount =  131008 * 4;

	/**
	 * SpoolFile 초기화
	 * 
	 * @param sFilename 뒤에 확장자(FileSystem("fs"), Queue("fq"))를 붙여 파일명으로 하는 SpoolFile 생성
	 * @param Type 해당 SpoolFile의 타입 (FileSystem(0) / Queue(1))
	 */
	public void initSpool(String sFilename, int Type) throws IOException {
		//EXCEPTION 1 Already Initialize
		if (m_bInit != false) {
			throw new IOException("Already Init");
		}
		//Filesystem으로 전환
		if (Type == FILE_SYSTEM) {
			//파일명 지정
			m_sFileName = sFilename + ".fs";
		}
		//QUEUE로 전환
		else if (Type == FILE_QUEUE) {
			//파일명 지정
			m_sFileName = sFilename + ".fq";
		}
		//지정되지 않은 Type이 입력되었을 경우 Exception
		else {
			//EXCEPTION 1 Not Supported Type
			throw new IOException("Not Supported Type");
		}
		//Type 정보 저장
		m_iType = Type;
		//모든 Unit을 사용할 수 있도록 설정
		m_iUnusedUnitCount = m_iMaxUnitCount;
		//모든 Unit의 상태를 미사용중으로 초기화
		//사용여부 초기화

		m_bUse = new boolean[m_iMaxUnitCount];
		for (int i = 0; i < m_iMaxUnitCount; ++i) {
			m_bUse[i] = false;
		}
		//Type 에 따라 적합한 Collection Type 설정
		if (m_iType == FILE_SYSTEM) {
			m_htFileTable = new Hashtable();
		} else {
			m_llFileQueue = new LinkedList();
		}
		//파일명을 따라 RandomAccessFile 생성 및 초기화
		m_Spool = new RandomAccessFile(m_sFileName, "rw");
		//LimitSpoolFile이 초기화 되었음을 표기
		m_bInit = true;
	}

	/**
		 * Spool에서 읽어온 정보로부터 각 File 내용을 HashTable에 Load 하고
		 * m_bUse 설정
		 * 
		 * @param sFilename 뒤에 확장자(FileSystem("fs"), Queue("fq"))를 붙여 파일명으로 하는 SpoolFile 생성
		 * @param Type 해당 SpoolFile의 타입 (FileSystem(0) / Queue(1))
		 */
	public void recoverSpool(String sFilename, int Type) throws IOException {
		//SpoolFile 초기화
		initSpool(sFilename, Type);
		//각 File을 Parsing 하는 데 사용됨
		int TotalSize = 0; //File의 Total 크기
		int DataSize = 0;
		int Current_Index = 0;
		int iSize = (int) (m_Spool.length() / 4096);
		byte[] FileName = new byte[87];
		int idx;
		//Block Header
		//(Flag(1) + Next Index(4) + Length(4) + FileName(87) = 96Byte)
		idx = 0;
		if (iSize > 0) {
			for (int i = 0; i < iSize; ++i) {
				m_Spool.seek(i * 4096);
				//Header로 표시됨
				if (m_Spool.readByte() == 1) {
					int NextIndex = i;
					TotalSize = 0;
					DataSize = 0;
					Vector tmpVector = new Vector();
					iMASFile file = new iMASFile();
					//File 인덱스를 읽으며 이동
					do {
						//순서를 읽어 다음 블럭 정보로 이동
						m_Spool.seek(NextIndex * 4096);
						//현재 위치를 알아냄
						Current_Index = (int) (m_Spool.getFilePointer() / 4096);
						//Flag skip
						m_Spool.skipBytes(1);
						//NextIndex 읽음
						NextIndex = m_Spool.readInt();
						//DataSize 읽음
						DataSize = m_Spool.readInt();
						//TotalSize에 Block Size를 추가
						TotalSize += DataSize;
						//FileName 읽음
						m_Spool.read(FileName);
						//Body skip
						m_Spool.skipBytes(4000);
						//읽은 인덱스 보관
						tmpVector.add(String.valueOf(Current_Index));
					} while (NextIndex >= 0);
					//NextIndex 순서로 읽어 IndexArray 구성
					file.IndexArray = new int[tmpVector.size()];
					file.TotalLength = TotalSize;
					//IndexArray에 인덱스 Copy
					for (int j = 0; j < tmpVector.size(); ++j) {
						file.IndexArray[j] = Integer.parseInt((String) tmpVector.elementAt(j));
						//해당 Unit이 사용중임을 표시
						m_bUse[file.IndexArray[j]] = true;
						//사용가능한 Unit Count 감소
						m_iUnusedUnitCount--;
					}
					//임시 Vector 제거
					CollectionUtil.clear(tmpVector);
					//FILE_SYSTEM인 경우
					if (Type == FILE_SYSTEM) {
						//HashTable에 FileName(trim), iMASFile을 put
						m_htFileTable.put(new String(FileName).trim(), file); //File Item 저장
					}
					//FILE_QUEUE인 경우
					else if (Type == FILE_QUEUE) {
						//iMASFile을 put
						m_llFileQueue.addLast(file); //Spool에서 읽어들인 File Object Queue에 입력
					}
				} else {
					m_Spool.skipBytes(4095);
				}
			}
		}
	}

	/**
	 * 저장된 파일 이름 목록 반환
	 * @return String[] - sList
	 */
	public final synchronized String[] getFileList() {
		Enumeration keys = m_htFileTable.keys();
		String[] sList = new String[m_htFileTable.size()];
		int i = 0;
		while (keys.hasMoreElements()) {
			sList[i] = (String) keys.nextElement();
			++i;
		}
		return sList;
	}

	/**
	* Overwrite이 사용
	* 
	* @param sMessageId - MessageID
	* @param obj - Object
	*/
	public final void overwriteObject(String sMessageId, Object obj) throws IOException {
		delete(sMessageId);
		writeObject(sMessageId, obj);
	}

	public final void overwrite(String sMessageId, byte[] inData) throws IOException {
		delete(sMessageId);
		write(sMessageId, inData);
	}

	/**
	 * Object를 Spool에 기록(할당)함
	 * 
	 * @param sMessageId - MessageID
	 * @param obj - Write할 Object
	 */
	public final void writeObject(String sMessageId, Object obj) throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] rtn = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			rtn = baos.toByteArray();
			write(sMessageId, rtn);
		} finally {
			IOUtil.closeQuietly(oos);
		}
	}

	/**
		 * byte[]를 Spool에 기록(할당)함
		 * filesystem 용
		 * 
		 * @param sMessageId - MessaageID
		 * @param inData - 기록할 byte[]
		 */
	public final synchronized void write(String sMessageId, byte[] inData) throws IOException {
		//FILE_SYSTEM Type인지 확인
		if (m_iType != FILE_SYSTEM) {
			//EXCEPTION 1 Not FileSystem
			throw new IOException("Not FILE_SYSTEM");
		}
		iMASFile file = null;
		//HashTable Search Treat Null
		if ((file = (iMASFile) m_htFileTable.get(sMessageId)) == null) {

			//Data Size 가 사용가능한 크기 이하인지 확인
			if (inData.length <= ((m_iUnusedUnitCount * 4000)) && m_iUnusedUnitCount > 0) {
				int StartOffset = 0; //Data Copy 시 사용되는 Start Offset
				int TotalLength = 0; //Data Copy 시 사용되는 Total Length
				int Length = 0; //Data Copy 시 사용되는 Length(BlockSize)
				byte[] buf = new byte[4096];
				file = new iMASFile();
				//필요한 Unit 갯수 계산
				int UnitNum = 0;
				UnitNum = inData.length / 4000;
				if (0 != (inData.length % 4000) || 0 == UnitNum) {
					++UnitNum;
				}
				//Unit 배열 생성
				file.IndexArray = new int[UnitNum];
				//필요한 갯수만큼 사용가능한 Unit을 검색함
				for (int i = 0; i < UnitNum; ++i) {
					while (m_bUse[m_iCurrentUnitIndex] == true) {
						++m_iCurrentUnitIndex;
						if (m_iCurrentUnitIndex == m_iMaxUnitCount) {
							m_iCurrentUnitIndex = 0;
						}
					}
					file.IndexArray[i] = m_iCurrentUnitIndex;
					//해당 Unit을 사용중임을 표시
					m_bUse[m_iCurrentUnitIndex] = true;
					//남은 Unit 개수 감소
					--m_iUnusedUnitCount;
				}
				//전체 Data 길이 저장
				file.TotalLength = inData.length;
				int NextIndex = -1;
				//FileName Copy
				byte[] tmp = sMessageId.getBytes();
				//Flag Setting
				buf[0] = 0;
				//FileName은 가변길이임 처리 (최대 87 Byte)
				System.arraycopy(tmp, 0, buf, 9, 87 <= tmp.length ? 87 : tmp.length);
				for (int i = 0; i < UnitNum; ++i) {
					StartOffset = TotalLength;
					TotalLength = TotalLength + 4000;
					if (TotalLength <= inData.length) {
						Length = 4000;
					} else {
						Length = inData.length % 4000;
					}
					//Data Copy
					System.arraycopy(inData, StartOffset, buf, 96, Length);
					//Next Unit Pos
					if (i == (UnitNum - 1)) {
						NextIndex = -1;
					} else {
						NextIndex = file.IndexArray[i + 1];
					}
					//Next UnitIndex Setting
					buf[1] = (byte) ((NextIndex >>> 24) & 0xFF);
					buf[2] = (byte) ((NextIndex >>> 16) & 0xFF);
					buf[3] = (byte) ((NextIndex >>> 8) & 0xFF);
					buf[4] = (byte) ((NextIndex >>> 0) & 0xFF);
					//Block Size Setting
					buf[5] = (byte) ((Length >>> 24) & 0xFF);
					buf[6] = (byte) ((Length >>> 16) & 0xFF);
					buf[7] = (byte) ((Length >>> 8) & 0xFF);
					buf[8] = (byte) ((Length >>> 0) & 0xFF);
					//SpoolFile에 기록
					m_Spool.seek(file.IndexArray[i] * 4096);
					m_Spool.write(buf);
					//HashTable에 해당 파일 이름으로 정보를 put
					m_htFileTable.put(sMessageId, file);
				}
				//해당 파일의 Use 설정
				m_Spool.seek(file.IndexArray[0] * 4096);
				m_Spool.writeByte(1);
			} else {
				//EXCEPTION 1 Not Enough Space
				throw new IOException("Not Enough Space");
			}
		} else {
			//EXCEPTION 1 File Already Exists
			throw new IOException("File Already Exists");
		}
	}
	/**
	 * Spool에서 Object를 읽어옴
	 * 
	 * @param sMessageID - 읽어들일 메시지 ID
	 * @return Object
	 */
	public Object readObject(String sMessageID) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		Object rtn = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(read(sMessageID)));
			rtn = ois.readObject();
		} finally {
			IOUtil.closeQuietly(ois);
		}
		return rtn;
	}
	/**
		 * FileName에 해당하는 파일을 Spool에서 Read함
		 * 
		 * @param sMessageID - 읽어들이고자 하는 MessageID
		 * @return byte[] (없으면 null)
		 */
	public final synchronized byte[] read(String sMessageID) throws IOException {
		//FILE_SYSTEM Type인지 확인
		if (m_iType != FILE_SYSTEM) {
			//EXCEPTION 1 Not FileSystem
			throw new IOException("Not FILE_SYSTEM");
		}
		iMASFile file = null;
		byte[] outData = null;
		byte[] buf = null;
		int TotalLength = 0;
		//HashTable Search
		if ((file = (iMASFile) m_htFileTable.get(sMessageID)) != null) {
			outData = new byte[file.TotalLength]; //출력 Data
			buf = new byte[4096]; //Spool 읽기용 buffer
			TotalLength = file.TotalLength; //반복문 제한을 위해 file정보 저장
			//Index내부의 인덱스 Unit Pos로 Spool의 Data Copy
			for (int i = 0; i < file.IndexArray.length; ++i) {
				m_Spool.seek(file.IndexArray[i] * 4096);
				m_Spool.read(buf);
				TotalLength -= 4000;
				//마지막 Block이 아닌 경우
				if (TotalLength > 0) {
					System.arraycopy(buf, 96, outData, i * 4000, 4000);
				} else {
					System.arraycopy(buf, 96, outData, i * 4000, file.TotalLength - i * 4000);
				}
			}
		}
		return outData;
	}

	/**
		 * FileName에 해당하는 파일을 Spool에서 Delete함
		 * 
		 * @param sMessageId 지우고자 하는 파일 이름
		 * @return 지우기 성공 여부
		 */
	public final synchronized boolean delete(String sMessageId) throws IOException {
		//FILE_SYSTEM Type인지 확인
		if (m_iType != FILE_SYSTEM) {
			//EXCEPTION 1 Not FileSystem
			throw new IOException("Not FILE_SYSTEM");
		}
		boolean bRet;
		iMASFile file = null;
		//HashTable Remove
		if ((file = (iMASFile) m_htFileTable.remove(sMessageId)) != null) {
			//index 정보로 해당 File이 사용중인 Unit pos 계산
			for (int i = 0; i < file.IndexArray.length; ++i) {
				//해당 Index를 False 설정
				m_bUse[file.IndexArray[i]] = false;
				//사용가능한 Unit Num 증가
				++m_iUnusedUnitCount;
				//최대한 앞의 Unit부터 사용하도록 CurrentUnitIndex 설정
				if (m_iCurrentUnitIndex > file.IndexArray[i]) {
					m_iCurrentUnitIndex = file.IndexArray[i];
				}
			}
			//해당 파일의 Use 설정
			m_Spool.seek(file.IndexArray[0] * 4096);
			m_Spool.writeByte(0);
			//Delete 성공 반환
			bRet = true;
		} else {
			//Delete 실패 반환
			bRet = false;
		}
		return bRet;
	}

	/**
	 * HashTable 및 Queue 종료 및 Close 호출
	 */
	public final synchronized void close() {
		CollectionUtil.clear(m_htFileTable);
		CollectionUtil.clear(m_llFileQueue);
		IOUtil.closeQuietly(m_Spool);
		File f = new File(m_sFileName);
		f.delete();
	}

	public final synchronized void close2() {
		CollectionUtil.clear(m_htFileTable);
		CollectionUtil.clear(m_llFileQueue);
		IOUtil.closeQuietly(m_Spool);
	}

	/**
	 * HashTable 및 Queue 종료 및 Clear후 Init() 하여 Clear()구현
	 */
	public final synchronized void clear() throws IOException {
		CollectionUtil.clear(m_htFileTable);
		CollectionUtil.clear(m_llFileQueue);
		IOUtil.closeQuietly(m_Spool);
		File f = new File(m_sFileName);
		f.delete();
		m_bInit = false;
		initSpool(m_sFileName.substring(0, m_sFileName.length() - 3), m_iType);
	}

	/**
	* FILE_QUEUE에 Data를 추가함
	*
	* @param inData enQueue할 Data
	*/
	public final synchronized void enQueue(byte[] inData) throws IOException {
		//FILE_QUEUE Type인지 확인
		if (m_iType != FILE_QUEUE) {
			//EXCEPTION1 Not FILE_QUEUE
			throw new IOException("Not FILE_QUEUE");
		}
		iMASFile file = null;
		//사용가능한 공간이 있는지 확인
		if (inData.length <= ((m_iUnusedUnitCount * 4000)) && m_iUnusedUnitCount > 0) {
			int StartOffset = 0; //Data Copy 시 사용되는 Start Offset
			int TotalLength = 0; //Data Copy 시 사용되는 Total Length
			int Length = 0; //Data Copy 시 사용되는 Length(BlockSize)
			byte[] buf = new byte[4096];
			file = new iMASFile();
			//필요한 Unit 갯수 계산
			int UnitNum = inData.length / 4000;
			if (0 != (inData.length % 4000) || 0 == UnitNum) {
				++UnitNum;
			}
			//Unit 배열 생성
			file.IndexArray = new int[UnitNum];
			//필요한 갯수만큼 사용가능한 Unit을 검색함
			for (int i = 0; i < UnitNum; ++i) {
				while (m_bUse[m_iCurrentUnitIndex] == true) {
					++m_iCurrentUnitIndex;
					if (m_iCurrentUnitIndex == m_iMaxUnitCount) {
						m_iCurrentUnitIndex = 0;
					}
				}
				file.IndexArray[i] = m_iCurrentUnitIndex;
				//해당 Unit을 사용중임을 표시
				m_bUse[m_iCurrentUnitIndex] = true;
				//남은 Unit 개수 감소
				--m_iUnusedUnitCount;
			}
			//전체 Data 길이 저장
			file.TotalLength = inData.length;
			int NextIndex = -1;
			//Flag Setting in File Queue Flag = 0
			buf[0] = 0;
			for (int i = 0; i < UnitNum; ++i) {
				StartOffset = TotalLength;
				TotalLength = TotalLength + 4000;
				if (TotalLength <= inData.length) {
					Length = 4000;
				} else {
					Length = inData.length % 4000;
				}
				//Data Copy
				System.arraycopy(inData, StartOffset, buf, 96, Length);
				//Next Unit Pos
				if (i == (UnitNum - 1)) {
					NextIndex = -1;
				} else {
					NextIndex = file.IndexArray[i + 1];
				}
				//Next UnitIndex Setting
				buf[1] = (byte) ((NextIndex >>> 24) & 0xFF);
				buf[2] = (byte) ((NextIndex >>> 16) & 0xFF);
				buf[3] = (byte) ((NextIndex >>> 8) & 0xFF);
				buf[4] = (byte) ((NextIndex >>> 0) & 0xFF);
				//Block Size Setting
				buf[5] = (byte) ((Length >>> 24) & 0xFF);
				buf[6] = (byte) ((Length >>> 16) & 0xFF);
				buf[7] = (byte) ((Length >>> 8) & 0xFF);
				buf[8] = (byte) ((Length >>> 0) & 0xFF);
				//SpoolFile에 기록
				m_Spool.seek(file.IndexArray[i] * 4096);
				m_Spool.write(buf);
			}
			//Queue의 제일 뒤에 iMASFile 정보를 Put
			m_llFileQueue.addLast(file);
			//해당 파일의 Use 설정
			m_Spool.seek(file.IndexArray[0] * 4096);
			m_Spool.writeByte(1);
		} else {
			//EXCEPTION 1 Not Enough Space
			throw new IOException("Not Enough Space");
		}

	}

	/**
	 * FILE_QUEUE에 Data를 추출함(FIFO)
	 * 
	 * @return byte[]
	 */
	public final synchronized byte[] deQueue() throws IOException {
		//FILE_QUEUE Type인지 확인
		if (m_iType != FILE_QUEUE) {
			//EXCEPTION1 Not FILE_QUEUE
			throw new IOException("Not FILE_QUEUE");
		}
		iMASFile file = null;
		byte[] outData = null;
		byte[] buf = null;
		int TotalLength = 0;
		if ((file = (iMASFile) m_llFileQueue.poll()) != null) {
			outData = new byte[file.TotalLength]; //출력 Data
			buf = new byte[4096]; //Spool 읽기용 buffer
			TotalLength = file.TotalLength; //반복문 제한을 위해 file정보 저장
			//Index내부의 인덱스 Unit Pos로 Spool의 Data Copy
			for (int i = 0; i < file.IndexArray.length; ++i) {
				m_Spool.seek(file.IndexArray[i] * 4096);
				m_Spool.read(buf);
				TotalLength -= 4000;
				//마지막 Block이 아닌 경우
				if (TotalLength > 0) {
					System.arraycopy(buf, 96, outData, i * 4000, 4000);
				} else {
					System.arraycopy(buf, 96, outData, i * 4000, file.TotalLength - i * 4000);
				}
			}
			for (int i = 0; i < file.IndexArray.length; ++i) {
				//해당 Index를 False 설정
				m_bUse[file.IndexArray[i]] = false;
				//사용가능한 Unit Num 증가
				++m_iUnusedUnitCount;
				//최대한 앞의 Unit부터 사용하도록 CurrentUnitIndex 설정
				if (m_iCurrentUnitIndex > file.IndexArray[i]) {
					m_iCurrentUnitIndex = file.IndexArray[i];
				}
			}
			//해당 파일의 Use 설정
			m_Spool.seek(file.IndexArray[0] * 4096);
			m_Spool.writeByte(0);
		}
		return outData;
	}

	/**
	 * m_bUse와 m_iUnusedUnitCount 체크 함수
	 * 
	 * @return boolean
	 */
	public final synchronized boolean checkValid() {
		int count = 0;
		boolean bRet = true;
		//m_bUse 체크
		for (int i = 0; i < m_iMaxUnitCount; i++) {
			if (m_bUse[i] != true) {
				count++;
			}
		}
		//m_iUnusedUnitCount와 m_bUse 배열 일치 여부 체크
		if (count == m_iUnusedUnitCount) {
			logger.info(new StringBuffer("  OK    : ").append(count).append("(m_bUse) == ").append(m_iUnusedUnitCount).append("(m_iUnusedUnitCount)").toString());
		} else {
			logger.info(new StringBuffer("  Error : ").append(count).append("(m_bUse) == ").append(m_iUnusedUnitCount).append("(m_iUnusedUnitCount)").toString());
			bRet = false;
		}
		if (m_iType == FILE_SYSTEM) {
			logger.info("  Current File Num : " + m_htFileTable.size());
		} else {
			logger.info("  Current File Num : " + m_llFileQueue.size());
		}
		return bRet;
	}

	/**
	 * 사용가능한 Space 반환함수
	 * 
	 * @return int
	 */
	public final synchronized int getFreeSize() {
		return m_iUnusedUnitCount * 4000;
	}

	/**
	 * 사용된 item의 개수 반환함수
	 * 
	 * @return int
	 */
	public final synchronized int size() {
		int iSize = 0;
		if (m_iType == FILE_SYSTEM) {
			iSize = m_htFileTable.size();
		} else {
			iSize = m_llFileQueue.size();
		}

		return iSize;
	}

	public final boolean isEmpty() {
		boolean bRet = false;
		if (m_iType == FILE_SYSTEM) {
			bRet = m_htFileTable.isEmpty();
		} else {
			bRet = m_llFileQueue.isEmpty();
		}
		return bRet;
	}

}
