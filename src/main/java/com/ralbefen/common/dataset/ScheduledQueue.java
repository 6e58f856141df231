package com.ralbefen.common.dataset;

import com.ralbefen.common.util.SingleLinkedList;

import java.util.Date;

/**
 * Each item becomes ready only once its term has passed since it was en-queued. Ready items leave
 * in insertion order, and items not yet due are skipped.
 */
public class ScheduledQueue implements Queue
{
    protected class ScheduledItem
    {
        public Object mItem;     /* original */
        public long mCurrTime;  /* en-queue time */
        public long mTerm;      /* ready for de-queue after mTerm(msec) */

        public ScheduledItem(Object obj, long currtime, long term)
        {
            mItem = obj;
            mCurrTime = currtime;
            mTerm = term;
        }
    }

    long defaultTerm = 1000 * 60; // 1 minute (msec)

    SingleLinkedList list = new SingleLinkedList();

    public ScheduledQueue()
    {
    }

    public synchronized int getSize()
    {
        return list.getSize();
    }

    public synchronized int getReadyCount()
    {
        ScheduledItem sitem;
        long curr = (new Date()).getTime();
        int rcount = 0;
        int size = list.getSize();
        for(int i = 0 ; i < size ; i++)
        {
            sitem = (ScheduledItem) list.getValue(i);
            // Ready when en-queue time + term <= now. For example, an item queued at 10,000 ms
            // with a term of 60,000 is ready from 70,000 ms.
            if((sitem.mCurrTime + sitem.mTerm) <= curr) rcount++;
        }
        return rcount;
    }

    /**
     * en-queue with zero scheduled time
     * first in first out
     */
    public synchronized void enQueue(Object obj)
    {
        // A term of 0 makes the item ready at once, so plain enQueue behaves as FIFO.
        list.appendNode(new ScheduledItem(obj, (new Date()).getTime(), 0));
    }

    /**
     * en-queue with default scheduled time
     * and you can setDefaultTerm(long term) in msec
     */
    public synchronized void enQueueWithSchedule(Object obj)
    {
        list.appendNode(new ScheduledItem(obj, (new Date()).getTime(), defaultTerm));
    }

    /**
     * en-queue with scheduled time (msec)
     */
    public synchronized void enQueueWithSchedule(Object obj, long term)
    {
        list.appendNode(new ScheduledItem(obj, (new Date()).getTime(), term));
    }


    public synchronized Object deQueue()
    {
        ScheduledItem sitem;
        long curr = (new Date()).getTime();
        int size = list.getSize();
        // Scans from the head and takes the first ready item, so a later short-term item can leave
        // before an earlier long-term one. Returns null when the list is empty or nothing is
        // ready.
        for(int i = 0 ; i < size ; i++)
        {
            sitem = (ScheduledItem) list.getValue(i);
            if((sitem.mCurrTime + sitem.mTerm) <= curr)
            {
                list.removeNode(i);
                return sitem.mItem;
            }
        }
        return null;
    }

    public synchronized void clear()
    {
        ;
    }

    /**
     * Default delay after en-queue before an item can be de-queued
     * term : msec, (1000 = 1 second)
     */
    public void setDefaultTerm(long term)
    {
        // Only items queued afterwards use the new value; items already queued keep their own
        // term.
        defaultTerm = term;
    }
}
