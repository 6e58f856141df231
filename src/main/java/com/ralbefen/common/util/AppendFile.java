package com.ralbefen.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

/**                                                                             
 * <div class=ko> <p>Append Type 파일 구현을 위한 유틸리티 클래스 입니다. </p></div> 
 * 
 */
public final class AppendFile {
    // 파일명별 항목 저장 객체
    private Hashtable m_htFileTable       = null;
    // 복원 파일
    private String    m_sFileName         = null;
    // 복원 인덱스 파일
    private String    m_sFileIndexName    = null;
    // 복원 파일 접근 객체;  BLOCK Write
    private RandomAccessFile  m_SpoolAf         = null;
    // 복원 파일 접근 객체:  SEQUENCE Write
    private RandomAccessFile  m_SpoolAfi        = null;
        
    /**
     * 실질적인 초기화 함수.
     * 초기화 변수는 다음과 같음.
     * <PRE>
     * m_htFileTable, m_sFileName, m_sFileIndexName,
     * m_SpoolAf, m_SpoolAfi
     * </PRE>
     * 
     * @exception IOException
     */
    public void initSpool(String name)throws IOException {
        // Data goes to "<name>.af", the index to "<name>.afi". "rw" creates missing files and
        // keeps existing content, but both pointers start at 0, so writes overwrite old entries;
        // use recoverSpool to keep them.
        m_sFileName      = name + ".af";
        m_sFileIndexName = name + ".afi";
        m_htFileTable    = new Hashtable();
        m_SpoolAf        = new RandomAccessFile(m_sFileName,"rw");
        m_SpoolAfi       = new RandomAccessFile(m_sFileIndexName,"rw");
    }

    /**
     * 복원 Entry 모듈.
     * 입력받은 데이터를 RandomAccessFile에 Write.
     * 입력된 정보는 수정이 되지 않음.
     * 
     * @exception IOException
     */
    public final synchronized void write(String Filename,byte[] inData)throws IOException{
        
        long startOffset = 0;
        long endOffset = 0;
        int Length = 0;
        // 16 바이트 오프셋 + 87 바이트 파일명
        byte[] buf = new byte[103];
        AppendFileItem item = new AppendFileItem();

        //입력 위치 기록
        startOffset = m_SpoolAf.getFilePointer();

        //RandomAccessFile에 데이터 Write
        m_SpoolAf.write(inData);

        //위치정보의 기록
        endOffset = m_SpoolAf.getFilePointer();

        item.it_startOffset = startOffset;
        item.it_endOffset = endOffset;
        //위치정보 및 파일이름 정보의 기록
        item.it_fileName = Filename;
        //AFI 상의 위치 정보의 기록
        item.it_afiStartOffset = m_SpoolAfi.getFilePointer();

        //AppendFileIndex Write
        buf[0] = (byte) ((startOffset >>> 56) & 0xFF);
        buf[1] = (byte) ((startOffset >>> 48) & 0xFF);
        buf[2] = (byte) ((startOffset >>> 40) & 0xFF);
        buf[3] = (byte) ((startOffset >>> 32) & 0xFF);
        buf[4] = (byte) ((startOffset >>> 24) & 0xFF);
        buf[5] = (byte) ((startOffset >>> 16) & 0xFF);
        buf[6] = (byte) ((startOffset >>>  8) & 0xFF);
        buf[7] = (byte) ((startOffset >>>  0) & 0xFF);
        buf[8] = (byte) ((endOffset >>> 56) & 0xFF);
        buf[9] = (byte) ((endOffset >>> 48) & 0xFF);
        buf[10] = (byte) ((endOffset >>> 40) & 0xFF);
        buf[11] = (byte) ((endOffset >>> 32) & 0xFF);
        buf[12] = (byte) ((endOffset >>> 24) & 0xFF);
        buf[13] = (byte) ((endOffset >>> 16) & 0xFF);
        buf[14] = (byte) ((endOffset >>>  8) & 0xFF);
        buf[15] = (byte) ((endOffset >>>  0) & 0xFF);

        // Platform default charset. Names longer than 87 bytes are cut, so after recovery they are
        // keyed by the cut name.
        byte[] tmp = Filename.getBytes();

        //주어진 길이를 초과할 경우 자른다.
        System.arraycopy( tmp, 0, buf, 16, 87 <= tmp.length ? 87
        			: tmp.length );

        // Flag 1 marks a live record; it_afiStartOffset points at this byte so delete can
        // overwrite it with 0.
        m_SpoolAfi.write(1);
        m_SpoolAfi.write(buf);

        //해슁테이블에 저장
        m_htFileTable.put(Filename,item);

        return ;
    }

    /**
     * 복원 READ 모듈.
     * 저장되어 있는 데이터를 읽어옴.
     * 
     * @exception IOException
     * @return byte[] 저장된 데이터, 없으면 null
     */
    public final synchronized byte[] read(String Filename)throws IOException{
        long currentOffset = 0;
        long currentSize = 0;
        long recordOffset = 0;
        byte[] outData = null;
        AppendFileItem item = null;
        String currentName = null;
        
        item = (AppendFileItem)m_htFileTable.get(Filename);
        if( item != null){
            currentName = item.it_fileName;
            currentOffset = item.it_startOffset;
            currentSize = item.it_endOffset - item.it_startOffset;
            outData = new byte[(int)currentSize];
            // The pointer is restored so the next write still appends.
            recordOffset = m_SpoolAf.getFilePointer();
            m_SpoolAf.seek(currentOffset);
            m_SpoolAf.read(outData);
            m_SpoolAf.seek(recordOffset);
            return outData;
        }else
            return null;
    }

    /**
     * 스풀 해제.
     * 저장된 화일을 삭제하고 자원을 해제한다.
     * 
     * @return void
     */
    public final synchronized void close(){
        try{
             m_htFileTable.clear();
        }catch(Exception err){}

        try{
            m_SpoolAf.close();
        }catch(Exception err){}

        try{
            m_SpoolAfi.close();
        }catch(Exception err){}

        m_htFileTable = null;
        m_SpoolAf = null;
        m_SpoolAfi = null;

        File f1 = new File(m_sFileName);
        File f2 = new File(m_sFileIndexName);

        f1.delete();
        f2.delete();

        return;
    }

    /**
     * 스풀 해제.
     * 저장된 화일은 남겨두고 자원만 해제.
     */
    public final synchronized void close2(){
        try{
             m_htFileTable.clear();
        }catch(Exception err){}

        try{
            m_SpoolAf.close();
        }catch(Exception err){}

        try{
            m_SpoolAfi.close();
        }catch(Exception err){}

        m_htFileTable = null;
        m_SpoolAf = null;
        m_SpoolAfi = null;
        return;
    }

    /**
     * 해당화일 지우기
     * 해슁테이블에서 삭제하고
     * 인덱스 화일의 해당 항목을 사용하지 않는 것으로 기록.
     *
     * @return 화일지우기 여부
     */
    public final synchronized boolean delete(String Filename)throws IOException{
        long currentAfiOffset = 0;
        AppendFileItem item = null;;
        //삭제처리
        item = (AppendFileItem)m_htFileTable.remove(Filename);
        if( item != null)
        {
            //현재 AFI Offset저장
            currentAfiOffset = m_SpoolAfi.getFilePointer();
            //해당 AFI 삭제영역의 위치로 이동
            m_SpoolAfi.seek(item.it_afiStartOffset);
            //해당 어펜드화일을 사용하지 않는 것으로 셋팅
            m_SpoolAfi.writeByte(0);
            //기존파일의 AFI Offset으로 이동
            m_SpoolAfi.seek(currentAfiOffset);
            return true;
        }else 
            return false;
    }

    /**
     * 스풀 전체 해소
     * 완전한 초기 사용환경으로 되돌림
     * 기존화일은 삭제.
     * 해슁테이블 클리어 등의 작업
     *
     * @return void
     */
    public final synchronized void clear()throws IOException {
        try{
             m_htFileTable.clear();
        }catch(Exception err){}

        try{
            m_SpoolAf.close();
        }catch(Exception err){}

        try{
            m_SpoolAfi.close();
        }catch(Exception err){}

        m_htFileTable = null;
        m_SpoolAf = null;
        m_SpoolAfi = null;

        File f1 = new File(m_sFileName);
        File f2 = new File(m_sFileIndexName);

        f1.delete();
        f2.delete();
        // Strips ".af" to recover the base name, e.g. "spool.af" becomes "spool".
        initSpool(m_sFileName.substring(0 , m_sFileName.length()-3));
    }

    /**
     * Spool에 저장된 파일명 목록을 반환
     * 
     * @return String[] 파일명 목록
     */
    public final synchronized String[] getFileList(){
        Enumeration keys = m_htFileTable.keys();
        String filenames[] = new String[m_htFileTable.size()];
        int i=0;
        while( keys.hasMoreElements()){
            filenames[i]= (String) keys.nextElement();
            i++;
        }
        return filenames;
    }

    /**
     * 인덱스 화일로부터 저장되어 있는 자료 복구.
     * 
     * @return void
     */
    public void recoverSpool(String name)throws IOException {
        initSpool(name);

        //현재파일의 마지막으로 이동
        long length = m_SpoolAf.length();
        m_SpoolAf.seek(length);

        long recoverStartOffset = 0;
        long recoverEndOffset = 0;
        long lastNum = 0;
        long _startOffset = 0;
        long _endOffset = 0;
        long _currentOffset = 0;

        
        String _filename = null;

        lastNum = m_SpoolAfi.length();
        byte[] Filename = new byte[87];
        while( m_SpoolAfi.getFilePointer() < lastNum ){
            if( m_SpoolAfi.readByte() == 1){
                AppendFileItem item = new AppendFileItem();
                item.it_afiStartOffset= m_SpoolAfi.getFilePointer()-1;

                _startOffset = m_SpoolAfi.readLong();
                _endOffset = m_SpoolAfi.readLong();
                m_SpoolAfi.read(Filename);

                item.it_startOffset = _startOffset;
                item.it_endOffset = _endOffset;
                item.it_fileName = new String(Filename);
                // trim drops the zero padding, so the key matches the written name; it_fileName
                // keeps the padding.
                m_htFileTable.put(new String(Filename).trim(), item);
            }else{
                // Skips the rest of a deleted 104-byte record.
                m_SpoolAfi.skipBytes(103);
            }
        }

        return;
    }

    /**
     * Spool의 상태를 체크함.
     * 현재는 항상 true를 반환.
     * 
     */
    public final synchronized boolean checkValid(){
        return true;
    }

    public final synchronized int size(){
        return m_htFileTable.size();
    }

    public final synchronized boolean isEmpty(){
        return m_htFileTable.isEmpty();
    }

    /**
     * Append File에 저장된 항목의 위치 및 파일이름 정보
     */
    public final class AppendFileItem
    {
       //Append File Entry 시작점 지시자
       long it_startOffset = 0;
       //Append File Entry 끝점 지시자
       long it_endOffset = 0;
       //AppendFile Index 시작점 지시자
       long it_afiStartOffset = 0;
       //File Name 저장
       String it_fileName = null;

       public AppendFileItem() {}
    }

}

//End of File
