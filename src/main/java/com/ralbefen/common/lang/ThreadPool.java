/*
 * Declares setSize and done, plus two agent counts fixed at zero.
 */
package com.ralbefen.common.lang;

public interface ThreadPool {
    public static int numOfAgent = 0;
    public static int limitOfAgent = 0;
    void setSize(int n);
    public void done();
}
