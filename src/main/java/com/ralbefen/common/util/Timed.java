package com.ralbefen.common.util;

/**
 * interface이다.
 * 
 * @Class ItemName : Timed
 */
public interface Timed
{
    /**
     * Called with the Timer that fired.
     */
    public abstract void tick(Timer timer);
}
