package com.ralbefen.common.util;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * A variable size buffer that you can put bytes in and get bytes out.
 * There's some reallocation penalty since it will always grow to
 * hold whatever you put in it.
 * <P>
 * Also included in ByteBuffer is a collection of static functions
 * that implement a pool of reuseable ByteBuffers.
 *
 */
public class ByteBuffer extends ByteArrayOutputStream {

    static Logger logger = Logger.getLogger(ByteBuffer.class);

    public ByteBuffer() {
        super();
    }

	public ByteBuffer(int n) {
        super(n);
    }

    /**
     * Returns the internal array, not a copy; only the first size() bytes are written data, and
     * growth replaces the array.
     */
    public byte[] data() {
        return buf;
    }

    /**
     * Make sure the underlying array is at least n bytes long,
     * keeping the bytes written so far.
     */
    public void ensure(int n)
    {
        if (buf.length < n)
        {
            byte newbuf[] = new byte[n];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
    }

    /**
     * When I'm hacking the ByteBuffer at a low level, I need a way to
     * set the array's index.
     */
    public void setCount(int n)
    {
        count = n;
    }

    // The buffer pool

    protected static final int POOLSIZE = 100;
    protected static Object[] pool = new Object[POOLSIZE];
    protected static int poolCount = 0;
    /**
     * freePool is the number of idle buffers stacked in pool; poolCount counts buffers created by
     * getBuffer and never decreases.
     */
    protected static int freePool = 0;

    /**
     * Release a buffer back into the pool.  First resets the buffer.  You
     * shouldn't use the buffer again until you've gotten it from getBuffer()
     */
    public static synchronized void releaseBuffer(ByteBuffer b)
    {
        // When full, the buffer is dropped. Releasing one buffer twice stores it twice, and two
        // callers would later share it.
        if (freePool == POOLSIZE) return;
        b.reset();
        pool[freePool++] = b;
    }

    /**
     * Get a ByteBuffer from the pool.  If there's nothing in the pool,
     * create a new one.
     * Don't forget to return your buffer to the pool when you're done
     * with it!
     */
    public static synchronized ByteBuffer getBuffer()
    {
        if (freePool > 0)
            return (ByteBuffer) pool[--freePool];
        poolCount++;
        return new ByteBuffer(512);
    }

    /**
     * Look at what's in the pool.  Can help to adjust the pool size.
     */
    public static synchronized void reportPool() {
        logger.info("poolCount "+poolCount);
        logger.info("freePool  "+freePool);
        logger.info("POOLSIZE  "+POOLSIZE);
    }

    /**
     * How much memory are pooled ByteBuffers taking up
     */
    public static synchronized int poolBytes()
    {
        int value = 0;
        for (int i = 0; i < freePool; i++)
            {
                value += ((ByteBuffer) pool[i]).buf.length;
            }
        return value;
    }
}
