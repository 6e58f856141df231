/*
 * Wraps a file opened for reading and writing, created if absent, and writes raw bytes at the file
 * pointer, which starts at the beginning.
 */
package com.ralbefen.common.util;

import java.io.RandomAccessFile;

public class RafSpoolFile {
    
    private RandomAccessFile m_rafSpool = null;

    public RafSpoolFile( String _fileName ) throws Exception {
        
        m_rafSpool = new RandomAccessFile(_fileName, "rw");
        
    }
    
    public void write( byte[] b ) throws Exception {
        m_rafSpool.write( b );
    }

    public void close() throws Exception {
        m_rafSpool.close();
    }

}
