/*
 * Callback a RevisionTimer calls on each tick, passing itself.
 */
package com.ralbefen.common.util;

/**
 * interface이다.
 *
 */
public interface RevisionTimed
{
    public abstract void tick(RevisionTimer timer);
}
