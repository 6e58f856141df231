/*
 * Stores byte records in a file of 4096-byte blocks and hands them back in order of a pop time,
 * only once that time has passed. Each record fills a chain of blocks whose headers hold the chain
 * length, the next block index, the data size, the pop time and a unique index, and the first
 * block's flag byte marks a live record. A TreeSet of QueueItem entries, a per-block used map and
 * a free count mirror the file. The constructor rebuilds them with recover, push allocates and
 * writes blocks, and pop reads the earliest due record and frees its blocks.
 */
package com.ralbefen.common.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * File 을 이용하여 만든 Queue 관련 클래스
 * 특정시간 이후에 POP 할 수 있는 Queue
 */
public class SortedFileQueue{
    static Logger logger = Logger.getLogger(SortedFileQueue.class);
    /**
     * 데이터 필드
     */
    final int BLOCK_SIZE       = 4096;
    final int BLOCK_HEAD_SIZE  = 96;
    /**
     * Leaves 4000 bytes of payload per block, behind the header.
     */
    final int BLOCK_DATA_SIZE  = BLOCK_SIZE - BLOCK_HEAD_SIZE;   // (1024 * 4) - 96

    /**
     * POP TIME 과 유니크코드
     */
    public final class QueueItem implements Comparable{
        /**
         * Holds the payload length and the block indexes in chain order. pop reads the blocks
         * through this array instead of following the links stored in the file.
         */
        public int  TotalLength    = 0;
        public int[] IndexArray     = null;

        /**
        * 생성자
        */
        public QueueItem( long _lPopTimeMillis ){
            TotalLength     = 0;
            IndexArray      = null;

            m_lPopTimeMillis = _lPopTimeMillis;
            // recover later overwrites both values with the ones stored in the first block.
            m_iPopTimeIndex  = getUniqueIndex();

        }

        long    m_lPopTimeMillis    = 0; //POP TIME
        int     m_iPopTimeIndex     = 0; //유니크코드

        /**
        * POP TIME 변경
        */
        public void setPopTimeMillis( long _lPopTimeMillis, int _iPopTimeIndex ){
            m_lPopTimeMillis    = _lPopTimeMillis;
            m_iPopTimeIndex     = _iPopTimeIndex;

        }

        /**
        * Override compareTo method
        */
        public int compareTo( Object _obj ){
            int iRet = 0;

            // The sort key is pop time, then the unique index, so items pushed with the same pop
            // time get different keys.
            long lSrc = m_lPopTimeMillis;
            long lTrg = ((QueueItem)_obj).m_lPopTimeMillis;
            if( lSrc == lTrg ){
                lSrc = (long)m_iPopTimeIndex;
                lTrg = (long)((QueueItem)_obj).m_iPopTimeIndex;
            }

            // Pop times 1000 and 2000 give -1 at once, and equal pop times with indexes 7 and 5
            // give 1. A result of 0 makes the TreeSet treat two items as one entry.
            if( lSrc == lTrg ){
                iRet = 0;
            }else if( lSrc < lTrg){
                iRet = -1;
            }else{
                iRet = 1;
            }

            return iRet;
        }
    }   // End - QueueItem

    /**
    * Unique Index 만들기
    */
    static int m_iCircleIndex = 1;
    static final int MAX_BLOCK_COUNT = 524032;
    /**
     * Cycles through 1 to 120000: from a start of 1, calls return 2, 3 and so on up to 120000,
     * then 1, then 2 again. The counter is static, so every queue instance shares it.
     */
    static int getUniqueIndex(){
        if( (m_iCircleIndex++%120000) == 0 ){
            m_iCircleIndex = 1;
        }

        return m_iCircleIndex;
    }

    /**
     * 메인필드
     */
    private boolean[] m_bBlockUseStatus = null;
    /**
     * This is where push starts looking for a free block. pop lowers it to the smallest index it
     * frees, so freed space near the start of the file is reused first.
     */
    private int m_iCurrentBlockIndex = 0;
    /**
     * Counts the false entries in m_bBlockUseStatus. push checks it before allocating, so its
     * search loop finds enough free entries.
     */
    private int m_iUnusedBlockCount  = 0;
    private RandomAccessFile m_rafQueue = null;
    private java.util.TreeSet m_tsQueue = null;

    /**
    * 생성자
    */
    public SortedFileQueue( String _strFilename ){
        // Failures from opening the file or recovering are logged, not thrown.
        try{
            init( _strFilename );
            recover();
        }catch(Exception e){
            logger.error("", e);
        }

    }

    /**
    * 파일초기화
    */
    private void init( String _strFilename ){
        try{
            m_bBlockUseStatus = new boolean[MAX_BLOCK_COUNT];
            for( int i = 0; i < MAX_BLOCK_COUNT; i++){
                m_bBlockUseStatus[i] = false;
            }

            m_iUnusedBlockCount = MAX_BLOCK_COUNT;
            m_iCurrentBlockIndex = 0;

            m_tsQueue = new TreeSet();

            // Adds the .sfq suffix to the name. Mode rw creates the file if it is missing.
            m_rafQueue = new RandomAccessFile( _strFilename + ".sfq" ,"rw");

        }catch( Exception e ){
            logger.error("", e);
        }

    }

    /**
    * 데이터 복구하기
    */
    public void recover() throws IOException{
        int iRecoverCnt = 0;
        int Current_Index = 0;

        int iSize = (int)(m_rafQueue.length()/(long)BLOCK_SIZE);
        int iTotalBlockCnt = 0;
        int NextIndex = 0;
        int DataSize    = 0;
        int TotalSize   = 0;
        long lPopTimeMillis = 0;
        int	iPopTimeIndex   = 0;

        //Free 리스트 만들기
        for( int j=0; j < iSize; j++ ){
            m_rafQueue.seek( j * BLOCK_SIZE );

            // Only a chain's first block carries flag 1. Continuation blocks and freed chains read
            // 0 and are skipped.
            if( m_rafQueue.readByte() == (byte)1 ){		// Index 구성 시작

                iRecoverCnt++;
                QueueItem qiItem = new QueueItem( 0 );

                //Block 수 구하기
                NextIndex = j;

                iTotalBlockCnt = m_rafQueue.readInt();
                logger.info("- iTotalBlockCnt:" + iTotalBlockCnt);
                qiItem.IndexArray = new int[iTotalBlockCnt];

                //Index 값 구하기
                for( int i=0; i < iTotalBlockCnt; i++ ){
                    // Follows the next links from the first block for the stored block count, so
                    // the -1 in the last block is read but never followed.
                    m_rafQueue.seek( NextIndex * BLOCK_SIZE );

                    Current_Index   = (int)(m_rafQueue.getFilePointer()/BLOCK_SIZE);

                    // Skips the flag and the count to reach the next index at offset 5 and the
                    // data size at offset 9. The pop time and unique index at offsets 13 and 21
                    // are taken from the first block only.
                    m_rafQueue.skipBytes(5);
                    NextIndex = m_rafQueue.readInt();
                    DataSize    = m_rafQueue.readInt();

                    logger.info("- NextIndex:" + NextIndex);
                    logger.info("- DataSize:" + DataSize);

                    TotalSize +=  DataSize;      //Data 필드 수만큼 - Header Field

                    if( i==0 ){
                        lPopTimeMillis  = m_rafQueue.readLong();
                        iPopTimeIndex   = m_rafQueue.readInt();

                        qiItem.setPopTimeMillis( lPopTimeMillis, iPopTimeIndex );

                    }

                    qiItem.IndexArray[i] = Current_Index;

                    m_bBlockUseStatus[Current_Index] = true;
                    m_iUnusedBlockCount--;
                }

                qiItem.TotalLength = TotalSize;
                m_tsQueue.add( qiItem );

                TotalSize   = 0;
            }else{
                m_rafQueue.skipBytes( BLOCK_SIZE - 1 );
            }
        }

    }

    /**
    * Data 를 삽입합니다
    * param _lPopTimeMillis : POP 가능 시간
    */
    public final synchronized void push( byte[] inData, long _lPopTimeMillis ) throws IOException{
        QueueItem qiItem = null;     //Data 집합
        qiItem = new QueueItem( _lPopTimeMillis );

        byte[] abyOneBlock = new byte[BLOCK_SIZE];
        int     iUseBlockCnt = 0;
        int     iLastBlockSize = 0;      //사용되는 BLOCK 수 구하기

        // Empty input still needs one block, so the zero test rejects it when no block is free.
        if( inData.length > (m_iUnusedBlockCount * BLOCK_DATA_SIZE) || m_iUnusedBlockCount == 0 ){
            throw new IOException("Not Enough Space");
        }

        iUseBlockCnt     	= inData.length/BLOCK_DATA_SIZE;
		// Rounds up. 8001 bytes give 3 blocks with 1 byte in the last, 8000 bytes give 2 blocks
		// with a full last block, and 0 bytes give 1 block holding 0 bytes.
		if((iLastBlockSize	= inData.length%BLOCK_DATA_SIZE) != 0 || iUseBlockCnt == 0 )		//real block count
            	iUseBlockCnt++;
		else		iLastBlockSize=BLOCK_DATA_SIZE;

        qiItem.TotalLength      = inData.length;
        qiItem.IndexArray       = new int[iUseBlockCnt];

        //Empty Bit 에서 Index 생성
        for( int i=0; i < iUseBlockCnt; i++ ){

            // Scans forward for a free block and wraps to block 0 at the end of the map.
            while( m_bBlockUseStatus[m_iCurrentBlockIndex] == true ){
                m_iCurrentBlockIndex++;

                //최대 개수 넘었다면, 다시 효율을 위해
                if( m_iCurrentBlockIndex == MAX_BLOCK_COUNT )
                    m_iCurrentBlockIndex = 0;
            }

            qiItem.IndexArray[i] = m_iCurrentBlockIndex;

            //사용중이라고 표시
            m_bBlockUseStatus[m_iCurrentBlockIndex] = true;
            m_iUnusedBlockCount--;
        }

        int iNextBlockIndex = 0;
        int iOneBlockSize = 0;

        // 헤더: [0] 사용표시, [1] 블록 수, [13] POP TIME, [21] 유니크코드
        abyOneBlock[0] = 0;
		writeInt( abyOneBlock, 1, iUseBlockCnt );
        writeLong(abyOneBlock, 13, qiItem.m_lPopTimeMillis );
        writeInt( abyOneBlock, 21, qiItem.m_iPopTimeIndex );


        //Data in Block
        for( int i=0; i < iUseBlockCnt; i++ ){
            //NEXT INDEX
            if( i == (iUseBlockCnt-1) ){   //마지막 블록
                iNextBlockIndex = -1;
                iOneBlockSize = iLastBlockSize;    //마지막 남은 데이터
            }else{
                // Each block links to the next allocated index, which need not be adjacent in the
                // file. The last block stores -1 and only the leftover byte count.
                iNextBlockIndex = qiItem.IndexArray[i + 1];
                iOneBlockSize   = BLOCK_DATA_SIZE;
            }

            //Block 쓰기
            writeInt( abyOneBlock, 5, iNextBlockIndex );  //다음 블록 INDEX
            writeInt( abyOneBlock, 9, iOneBlockSize );       //남은 데이터
            System.arraycopy( inData, i*BLOCK_DATA_SIZE, abyOneBlock, BLOCK_HEAD_SIZE, iOneBlockSize );

            //파일에 쓰기
            m_rafQueue.seek( qiItem.IndexArray[i] * BLOCK_SIZE );
            m_rafQueue.write( abyOneBlock );

            m_tsQueue.add( qiItem );
        }

        //첫번째 BLOCK 표시 변경
        m_rafQueue.seek( qiItem.IndexArray[0] * BLOCK_SIZE );
        // The first block gets flag 1 only after every block has been written, so recover skips a
        // chain whose write did not finish.
        m_rafQueue.writeByte((byte)1);

    }   // End - push

    /**
    * 현재 시간을 POP 가능 시간으로 하여 데이터 삽입
    */
    public void push( byte[] _abyData ) throws IOException{
        push( _abyData, System.currentTimeMillis() );
    }


    /**
    * 맨 앞쪽의 데이터를 리턴
    * queue 의 맨 앞 데이터를 삭제
    */
    public final synchronized byte[] pop() throws IOException{
        QueueItem qiItem = null;     //Data 집합
        byte[] outData = null;
        byte[] abyOneBlock = null;

        //Object 가 없다면 null 리턴
        if( m_tsQueue.isEmpty() )
            return null;

        //POP TIME 체크
        qiItem = (QueueItem)m_tsQueue.first();
        if( qiItem == null ) return outData;

        // The set is sorted by pop time, so if the earliest item is not yet due, none is. The item
        // stays queued and null is returned.
        if( qiItem.m_lPopTimeMillis > System.currentTimeMillis() ){
            logger.info(">>> SortedFileQueue size="+m_tsQueue.size()+" next pop time="+new Date(qiItem.m_lPopTimeMillis));
            logger.info("  - current date: " + new Date() );
            return null;    //POP TIME < CURRENT TIME 인 경우만 POP
        }

        m_tsQueue.remove(qiItem);

        outData         = new byte[qiItem.TotalLength];
        abyOneBlock     = new byte[BLOCK_SIZE];

        //Data read
        int TotalLength = qiItem.TotalLength;
        int iLastBlockSize = 0;
        // This is the payload size of the last block: 8001 bytes give 1, 8000 give 4000, and 0
        // gives 0.
        if( (iLastBlockSize=qiItem.TotalLength%BLOCK_DATA_SIZE) == 0 && qiItem.TotalLength > 0 ){
            iLastBlockSize=BLOCK_DATA_SIZE;
        }

        //TotalLength
        for( int i=0; i < qiItem.IndexArray.length; i++){
            // Each block's payload is copied to offset i*4000 of the result.
            m_rafQueue.seek( qiItem.IndexArray[i] * BLOCK_SIZE );
            m_rafQueue.read( abyOneBlock );

            if( i==(qiItem.IndexArray.length-1) ){      //마지막 BLOCK
                System.arraycopy( abyOneBlock, BLOCK_HEAD_SIZE, outData, i*BLOCK_DATA_SIZE, iLastBlockSize );
            }else{
                System.arraycopy( abyOneBlock, BLOCK_HEAD_SIZE, outData, i*BLOCK_DATA_SIZE, BLOCK_DATA_SIZE );
            }
        }

        //Data Free
        for( int i=0; i < qiItem.IndexArray.length; i++){
            // Frees every block in the chain and pulls the search position back to the lowest
            // freed index.
            m_bBlockUseStatus[qiItem.IndexArray[i]] = false;
            m_iUnusedBlockCount++;

            if( m_iCurrentBlockIndex > qiItem.IndexArray[i] ){
                m_iCurrentBlockIndex = qiItem.IndexArray[i];
            }
        }

        //첫번째 BLOCK 표시 변경
        m_rafQueue.seek( qiItem.IndexArray[0] * BLOCK_SIZE );
        // Clearing the first block's flag removes the record from the file, since the other blocks
        // already hold 0.
        m_rafQueue.writeByte( 0 );

        return outData;
    }

    /**
    * peek 메서드 - 구현되지 않음, 항상 null 리턴
    */
    public byte[] peek(){
        return null;
    }

    /**
    * queue의 크기가 얼마인지
    */
    public final synchronized int size(){
        return m_tsQueue.size();
    }

    /**
    * Queue 가 비어 있나 확인
    */
    public final synchronized boolean isEmpty(){
        return m_tsQueue.isEmpty();
    }


    /**
    * int를 4byte로 쓰기
    */
    private void writeInt( byte[] _aby, int _iStartIndex, int _iValue){
        // Writes the bytes most significant first, matching what RandomAccessFile.readInt and
        // readLong read back in recover.
        _aby[_iStartIndex + 0] = (byte)((_iValue >>> 24) & 0xFF);
        _aby[_iStartIndex + 1] = (byte)((_iValue >>> 16) & 0xFF);
        _aby[_iStartIndex + 2] = (byte)((_iValue >>>  8) & 0xFF);
        _aby[_iStartIndex + 3] = (byte)((_iValue >>>  0) & 0xFF);

    }

    /**
    * Long Interger를 8byte로 쓰기
    */
    private void writeLong( byte[] _aby, int _iStartIndex, long _lValue){
        _aby[_iStartIndex + 0] = (byte)(((_lValue >>> 56) & 0xFF));
        _aby[_iStartIndex + 1] = (byte)(((_lValue >>> 48) & 0xFF));
        _aby[_iStartIndex + 2] = (byte)(((_lValue >>> 40) & 0xFF));
        _aby[_iStartIndex + 3] = (byte)(((_lValue >>> 32) & 0xFF));
        _aby[_iStartIndex + 4] = (byte)(((_lValue >>> 24) & 0xFF));
        _aby[_iStartIndex + 5] = (byte)(((_lValue >>> 16) & 0xFF));
        _aby[_iStartIndex + 6] = (byte)(((_lValue >>> 8)  & 0xFF));
        _aby[_iStartIndex + 7] = (byte)(((_lValue >>> 0)  & 0xFF));

    }

    // Test Main
    public static void main( String[] args ){

        byte[] abyData=null;
        String strData="1234567890abcdefg";
        logger.info(">>> SortedFileQueue");

        try{
            // Opens or creates the .sfq file under that name and pops one due record, if there is
            // one.
            SortedFileQueue sfq = new SortedFileQueue("c:/temp/SortedFileQueue" );
            abyData=sfq.pop();
            if(abyData!=null) logger.info(new String(abyData));
        }catch(Exception e){
            logger.error("", e);
        }
    }

}
