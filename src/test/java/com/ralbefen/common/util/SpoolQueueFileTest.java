/*
 * Checks the file-backed stores and the in-memory queues. LimitSpoolFile is used both as a store
 * of named entries and as a FIFO queue, SortedFileQueue releases items by due time, and
 * AppendFile, RafSpoolFile and SerializationFile append to a single file. The usual pattern is to
 * write, close with close2 (which keeps the backing file), reopen through recoverSpool or a new
 * instance, and check that contents and order survived. Queue and ScheduledQueue cover index
 * removal, merging and delayed release in memory.
 */
package com.ralbefen.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.common.dataset.ScheduledQueue;
import com.ralbefen.common.file.SerializationFile;

/** Spool and queue files give back what was put, in order, and again after a reopen. */
public class SpoolQueueFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Byte i is i*7+seed cut to 8 bits, so bytes(3, 1) is {1, 8, 15}. Different seeds give
	 * different contents, so a mix-up between entries is caught.
	 */
	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + seed);
		return b;
	}

	@Test public void limitSpoolFileStoreAndQueueSurviveReopen() throws Exception {
		String store = tmp.getRoot() + "/store";
		LimitSpoolFile fs = new LimitSpoolFile();
		fs.initSpool(store, LimitSpoolFile.FILE_SYSTEM);
		fs.write("a", bytes(9000, 1));               // three chained units
		fs.writeObject("b", "first");
		// overwriteObject replaces the existing "b", whereas writing a name that already exists
		// fails, as checked next.
		fs.overwriteObject("b", "second");
		fs.write("gone", bytes(10, 2));
		assertTrue(fs.delete("gone"));
		assertFalse(fs.delete("gone"));
		try { fs.write("a", bytes(1, 0)); fail(); } catch (IOException e) { assertEquals("File Already Exists", e.getMessage()); }
		try { fs.enQueue(bytes(1, 0)); fail(); } catch (IOException e) { assertEquals("Not FILE_QUEUE", e.getMessage()); }
		// close2 closes without removing the store so recoverSpool can reopen it. Plain close
		// leaves no .fs file, as checked after close below.
		fs.close2();
		fs = new LimitSpoolFile();
		fs.recoverSpool(store, LimitSpoolFile.FILE_SYSTEM);
		// Only the two live entries count; the deleted "gone" is not recovered.
		assertEquals(2, fs.size());
		assertArrayEquals(bytes(9000, 1), fs.read("a"));
		assertEquals("second", fs.readObject("b"));
		assertNull(fs.read("gone"));
		assertTrue(fs.checkValid());
		fs.close();
		assertFalse(new File(store + ".fs").exists());

		String queue = tmp.getRoot() + "/queue";
		LimitSpoolFile fq = new LimitSpoolFile();
		fq.initSpool(queue, LimitSpoolFile.FILE_QUEUE);
		fq.enQueue(bytes(5, 1));
		fq.enQueue(bytes(8000, 2));                  // exact multiple of the unit data size
		fq.enQueue(bytes(4001, 3));
		// One item is taken before close2, and after recovery the queue resumes at the second, so
		// the dequeue position is kept on disk.
		assertArrayEquals(bytes(5, 1), fq.deQueue());
		fq.close2();
		fq = new LimitSpoolFile();
		fq.recoverSpool(queue, LimitSpoolFile.FILE_QUEUE);
		assertArrayEquals(bytes(8000, 2), fq.deQueue());
		assertArrayEquals(bytes(4001, 3), fq.deQueue());
		assertTrue(fq.isEmpty());
		fq.close();
	}

	/** Empty data is stored and given back empty; an empty queue gives null. */
	@Test public void limitSpoolFileKeepsEmptyDataAndEmptyQueueGivesNull() throws Exception {
		LimitSpoolFile fs = new LimitSpoolFile();
		fs.initSpool(tmp.getRoot() + "/empty", LimitSpoolFile.FILE_SYSTEM);
		fs.write("e", new byte[0]);
		assertArrayEquals(new byte[0], fs.read("e"));
		fs.close();
		LimitSpoolFile fq = new LimitSpoolFile();
		fq.initSpool(tmp.getRoot() + "/emptyq", LimitSpoolFile.FILE_QUEUE);
		// An empty queue gives null, while an enqueued zero-length record comes back as an empty
		// array, so callers can tell the two apart.
		assertNull(fq.deQueue());
		fq.enQueue(new byte[0]);
		assertArrayEquals(new byte[0], fq.deQueue());
		assertTrue(fq.checkValid());
		fq.close();
	}

	@Test public void sortedFileQueuePopsDueItemsByTimeAndRecovers() throws Exception {
		String name = tmp.getRoot() + "/sorted";
		long now = System.currentTimeMillis();
		SortedFileQueue q = new SortedFileQueue(name);
		q.push("later".getBytes(), now + 3600000L);
		// Items are pushed out of time order; pop returns the earliest due item, and gives null
		// while the earliest remaining item is still in the future.
		q.push(bytes(9000, 4), now - 1000);
		q.push("first".getBytes(), now - 3000);
		assertEquals("first", new String(q.pop()));
		q = new SortedFileQueue(name);               // reopen: the popped item stays gone
		// Two items remain after the reopen: the 9000-byte item spanning several units and the
		// not-yet-due "later".
		assertEquals(2, q.size());
		assertArrayEquals(bytes(9000, 4), q.pop());
		assertNull(q.pop());                         // "later" is not due yet
		assertEquals(1, q.size());
	}

	@Test public void sortedFileQueueKeepsItemsWithEqualKeySumsAndEmptyData() throws Exception {
		SortedFileQueue q = new SortedFileQueue(tmp.getRoot() + "/sums");
		long t = System.currentTimeMillis() - 1000;
		q.push("a".getBytes(), t + 1);                 // unique index n
		q.push("b".getBytes(), t);                     // unique index n+1: same time plus index
		// Both items are kept despite their equal sums, and b, with the earlier time, pops first.
		assertEquals(2, q.size());
		assertEquals("b", new String(q.pop()));
		assertEquals("a", new String(q.pop()));
		// Pushed without a time, the item is expected to be due at once.
		q.push(new byte[0]);
		assertArrayEquals(new byte[0], q.pop());
	}

	@Test public void appendRafAndSerializationFiles() throws Exception {
		String name = tmp.getRoot() + "/append";
		AppendFile af = new AppendFile();
		af.initSpool(name);
		af.write("a", "alpha".getBytes());
		af.write("b", "beta".getBytes());
		assertTrue(af.delete("a"));
		af.close2();
		af = new AppendFile();
		// recoverSpool rebuilds the index from the file, leaving out the deleted "a".
		af.recoverSpool(name);
		assertEquals(1, af.size());
		assertNull(af.read("a"));
		assertEquals("beta", new String(af.read("b")));
		af.write("c", "gamma".getBytes());           // appends after what was recovered
		assertEquals("beta", new String(af.read("b")));
		assertEquals("gamma", new String(af.read("c")));
		af.close();

		File raf = new File(tmp.getRoot(), "raf");
		RafSpoolFile rs = new RafSpoolFile(raf.getPath());
		rs.write("one,".getBytes());
		rs.write("two".getBytes());
		// Writes are appended in order with nothing added between them, so the file is exactly the
		// two byte runs joined.
		assertEquals("one,two", new String(Files.readAllBytes(raf.toPath())));

		File ser = new File(tmp.getRoot(), "ser");
		SerializationFile sf = new SerializationFile();
		sf.init(ser);
		sf.writeObject(Arrays.asList("x", "y"));
		sf.writeObject(Integer.valueOf(3));
		sf.close();
		sf = new SerializationFile();
		sf.init(ser.getPath());
		// Objects come back one per readObject in the order they were written.
		assertEquals(Arrays.asList("x", "y"), sf.readObject());
		assertEquals(3, sf.readObject());
		sf.close();
		sf.init();                                   // clears: the file is deleted
		assertFalse(sf.exists());
	}

	@Test public void serializationFileWritesToTheFileGivenLast() throws Exception {
		File a = new File(tmp.getRoot(), "a.fs"), b = new File(tmp.getRoot(), "b.fs");
		SerializationFile sf = new SerializationFile();
		sf.init(a);
		sf.writeObject("first");
		// A second init points later writes at b, so only "second" is read back from b.
		sf.init(b);
		sf.writeObject("second");
		sf.close();
		sf = new SerializationFile();
		sf.init(b);
		assertEquals("second", sf.readObject());
		sf.close();
	}

	@Test public void memoryQueuesKeepOrderAndSchedule() throws Exception {
		Queue q = new Queue();
		q.enQueue("1"); q.enQueue("2"); q.enQueue("3");
		// deQueue(1) takes the element at position 1 from the head, "2", leaving "1" and "3" in
		// order.
		assertEquals("2", q.deQueue(1));
		Queue other = new Queue();
		other.enQueue("4");
		// moveFrom appends the other queue's items to the tail and leaves the other queue empty.
		q.moveFrom(other);
		assertEquals(0, other.getSize());
		assertEquals("1", q.deQueue());
		assertEquals("3", q.deQueue());
		assertEquals("4", q.deQueue());
		assertNull(q.deQueue());

		ScheduledQueue sq = new ScheduledQueue();
		// Scheduled items are held for the given milliseconds, and deQueue returns the first ready
		// item or null when none is ready, even if held items remain.
		sq.enQueueWithSchedule("held", 60000);
		sq.enQueue("now");
		sq.enQueueWithSchedule("soon", 150);
		assertEquals(1, sq.getReadyCount());         // only "now" is ready
		assertEquals("now", sq.deQueue());
		assertNull(sq.deQueue());
		Thread.sleep(200);
		assertEquals("soon", sq.deQueue());          // passes the earlier, still held item
		// The remaining item is "held", still inside its 60-second delay.
		assertEquals(1, sq.getSize());
	}
}
