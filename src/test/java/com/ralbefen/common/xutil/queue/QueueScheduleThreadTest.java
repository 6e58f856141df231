/*
 * Exercises the queue managers, the scheduler, the thread pool and the listener. Each item is a
 * QueuedObject that pairs data with a Handler; a manager must be registered and run before it
 * accepts items, and its thread then hands each item to the handler. Recorder handlers count down
 * a latch per item, so tests wait for delivery rather than sleeping a fixed time. A Recorder's
 * gate can also hold one item busy so the others queue up, which makes the priority order visible.
 * The scheduler tests pin or time the clock so that a schedule falls due during the test.
 */
package com.ralbefen.common.xutil.queue;

import static org.junit.Assert.*;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ralbefen.common.pool.AbstractAgentThread;
import com.ralbefen.common.pool.ThreadPool;
import com.ralbefen.common.server.Listener;
import com.ralbefen.common.server.Worker;
import com.ralbefen.common.server.WorkerFactory;
import com.ralbefen.common.xutil.XTime;
import com.ralbefen.common.xutil.handler.Handler;
import com.ralbefen.common.xutil.schedule.ScheduleInfo;
import com.ralbefen.common.xutil.schedule.Scheduler;

/** Queue managers and the scheduler hand items to their handlers; thread pool; listener. */
public class QueueScheduleThreadTest {

	/** Records the data it is handed; the item "block" waits for the gate. */
	static class Recorder implements Handler {
		/**
		 * Synchronized because manager threads add to the list while the test thread reads it.
		 */
		final List<Object> seen = Collections.synchronizedList(new ArrayList<Object>());
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch done;
		Recorder(int n) { done = new CountDownLatch(n); }
		public void execute(Object o) {
			// The wait is capped at ten seconds, so a test that never opens the gate still ends;
			// an interrupt just stops the wait.
			try { if ("block".equals(o)) gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			seen.add(o);
			// The count drops only after the add, so once done reaches zero every item is already
			// in seen.
			done.countDown();
		}
	}

	static QueuedObject item(String data, int priority, Handler h) {
		QueuedObject o = new QueuedObject(data, h);
		o.setPriority(priority);
		return o;
	}

	@Test public void plainAndPriorityManagers() throws Exception {
		QueueManager qm = QueueManager.instance();
		Recorder plain = new Recorder(3);
		// A second register under the same name returns false.
		assertTrue(qm.register("plain-test", new QueueManagerImp()));
		assertFalse(qm.register("plain-test", new QueueManagerImp()));
		// Enqueueing throws both before runManager and for a name that was never registered.
		try { qm.enQueue("plain-test", item("x", 3, plain)); fail("manager not running"); } catch (Exception e) { }
		try { qm.enQueue("no-such-manager", item("x", 3, plain)); fail("no manager"); } catch (Exception e) { }
		qm.runManager("plain-test");
		for (String s : new String[] {"a", "b", "c"}) qm.enQueue("plain-test", item(s, 1, plain));
		assertTrue(plain.done.await(5, TimeUnit.SECONDS));
		// The plain manager hands items out in arrival order.
		assertEquals(java.util.Arrays.asList("a", "b", "c"), plain.seen);

		// While the first item is busy, low, mid and high items arrive: high runs first.
		Recorder prio = new Recorder(4);
		qm.register("prio-test", new PriorityQueueManagerImp());
		qm.runManager("prio-test");
		qm.enQueue("prio-test", item("block", QueuedObject.MAX_PRIORITY, prio));
		// The pause lets the manager take "block" and stall on the gate, so the next three items
		// are all queued before any of them is handed out.
		Thread.sleep(200);
		qm.enQueue("prio-test", item("low", QueuedObject.MIN_PRIORITY, prio));
		qm.enQueue("prio-test", item("mid", QueuedObject.MID_PRIORITY, prio));
		qm.enQueue("prio-test", item("high", QueuedObject.MAX_PRIORITY, prio));
		prio.gate.countDown();
		assertTrue(prio.done.await(5, TimeUnit.SECONDS));
		// "block" comes first because it was taken before the others arrived; the rest follow by
		// priority, not by arrival.
		assertEquals(java.util.Arrays.asList("block", "high", "mid", "low"), prio.seen);
	}

	/** A handler that throws does not end the manager's thread: the next item still runs. */
	@Test public void managersGoOnAfterAHandlerThrows() throws Exception {
		// Minute precision (yyyyMMddHHmm), so both schedules below name the current minute and are
		// due at once.
		String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		QueueManagerImp[] managers = {new QueueManagerImp(), new PriorityQueueManagerImp(), new ScheduleQueueManagerImp(1)};
		for (QueueManagerImp m : managers) {
			final Recorder rec = new Recorder(1);
			Handler h = new Handler() {
				public void execute(Object o) {
					// For ScheduleInfo data the named schedule throws; for plain data the string
					// "boom" throws. Either way the item after it must still reach rec.
					if (o instanceof ScheduleInfo ? ((ScheduleInfo) o).scheduleName != null : "boom".equals(o))
						throw new IllegalStateException("boom");
					rec.execute(o);
				}
			};
			ScheduleInfo boom = new ScheduleInfo(), after = new ScheduleInfo();
			boom.scheduleName = "boom";
			boom.setSchedule(now, ScheduleInfo.DAY);
			after.setSchedule(now, ScheduleInfo.DAY);
			boolean schedule = m instanceof ScheduleQueueManagerImp;
			m.runManager();
			// The schedule manager is given ScheduleInfo data; the other two managers get plain
			// strings.
			m.enQueue(schedule ? new QueuedObject(boom, h) : item("boom", 1, h));
			m.enQueue(schedule ? new QueuedObject(after, h) : item("after", 1, h));
			assertTrue(m.getClass().getName(), rec.done.await(5, TimeUnit.SECONDS));
		}
	}

	/** With the default 60-second tick, a tick landing on the scheduled second fires the job. */
	@Test public void schedulerFiresOnTheScheduledSecond() throws Exception {
		Recorder day = new Recorder(1);
		Scheduler scheduler = new Scheduler(60);
		// The clock always reads 01:05:00 for HHmmss, which matches the schedule "0105" with zero
		// seconds. The first tick therefore fires whatever the real time is.
		scheduler.xTime = new XTime() {
			public String getCurTime(String type) { return "HHmmss".equals(type) ? "010500" : super.getCurTime(type); }
		};
		ScheduleInfo info = new ScheduleInfo("day");
		info.setSchedule(new String[] {"0105"}, ScheduleInfo.DAY, "day-data");
		scheduler.enQueue(info, day);
		scheduler.runManager();
		assertTrue(day.done.await(5, TimeUnit.SECONDS));
	}

	@Test public void scheduleManagerAndSchedulerRunDueJobs() throws Exception {
		// Stay clear of a minute boundary: the schedules below name the current minute.
		while (new Date().getSeconds() == 0 || new Date().getSeconds() > 50) Thread.sleep(500);
		String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

		Recorder daily = new Recorder(1);
		ScheduleQueueManagerImp sqm = new ScheduleQueueManagerImp(1);
		ScheduleInfo due = new ScheduleInfo();
		due.setSchedule(now, ScheduleInfo.DAY);
		sqm.enQueue(new QueuedObject(due, daily));
		ScheduleInfo tomorrow = new ScheduleInfo();
		// substring(8) keeps the HHmm part of yyyyMMddHHmm. The same hour and minute on a far
		// later day must not fire while the due one does.
		tomorrow.setSchedule("29991231" + now.substring(8), ScheduleInfo.DAY);
		sqm.enQueue(new QueuedObject(tomorrow, daily));
		sqm.runManager();
		assertTrue(daily.done.await(5, TimeUnit.SECONDS));
		// assertSame checks that the handler got the due ScheduleInfo object itself, not a copy
		// and not the later one.
		assertSame(due, daily.seen.get(0));

		// A one-time schedule that fires and is dropped, ahead of a period schedule in the queue.
		Recorder one = new Recorder(1), period = new Recorder(1);
		Scheduler scheduler = new Scheduler(60);
		ScheduleInfo at = new ScheduleInfo("one");
		at.setSchedule(new String[] {now}, ScheduleInfo.ONE, "one-data");
		scheduler.enQueue(at, one);
		ScheduleInfo every = new ScheduleInfo("period");
		every.setSchedule(new String[] {"0"}, ScheduleInfo.PERIOD, "period-data");
		scheduler.enQueue(every, period);
		scheduler.runManager();
		assertTrue(one.done.await(5, TimeUnit.SECONDS));
		assertTrue(period.done.await(5, TimeUnit.SECONDS));
		assertEquals("one-data", one.seen.get(0));
		assertEquals("period-data", period.seen.get(0));
	}

	/** An agent that takes jobs through enqueue and hands its slot back when done. */
	public static class Agent extends AbstractAgentThread {
		/**
		 * Static and shared by every agent, so the test can read results without holding the agent
		 * that produced them.
		 */
		static final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
		private final java.util.LinkedList<Object> jobs = new java.util.LinkedList<Object>();
		public Agent(Integer id, ThreadPool pool) { super(id, pool); }
		public void enqueue(Object o) {
			// Jobs are added under m_Lock, the same lock run waits on, so a job cannot slip in
			// between run's empty check and its wait.
			synchronized (m_Lock) { jobs.add(o); }
			commit();
		}
		public void run() {
			while (true) {
				Object job;
				synchronized (m_Lock) {
					while (jobs.isEmpty()) {
						// An interrupt ends the agent thread.
						try { m_Lock.wait(); } catch (InterruptedException e) { return; }
					}
					job = jobs.removeFirst();
				}
				// Prefixing the slot id shows which agent ran the job; "1:job" means slot 1.
				results.add(m_Id + ":" + job);
				setFree();
			}
		}
	}

	@Test public void threadPoolRunsAgentsAndListenerHandsOverSockets() throws Exception {
		// The pool starts with one agent and can grow to two, as the free count of 1 and the
		// second agent built on demand show.
		ThreadPool pool = new ThreadPool(1, 2, Agent.class, "AG");
		assertEquals(1, pool.getFreeCount());
		AbstractAgentThread a0 = pool.get();
		AbstractAgentThread a1 = pool.get();           // built on demand in the empty slot
		assertNull(pool.get());                         // full
		assertEquals(2, pool.getUsedCount());
		a1.enqueue("job");
		assertEquals("1:job", Agent.results.poll(5, TimeUnit.SECONDS));
		// results is filled before setFree runs, so receiving the result does not yet mean the
		// slot is free. The pause covers that gap.
		Thread.sleep(100);
		assertEquals(pool.FREE, pool.getStatus(1));
		assertSame(a1, pool.get());                     // the freed slot is handed out again
		assertNotNull(a0);

		final LinkedBlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
		Listener listener = new Listener(0, new WorkerFactory() {
			// Returning null as the Worker is enough here; the test only collects the accepted
			// sockets.
			public Worker handleConnection(Socket s) { accepted.add(s); return null; }
		}, null);
		Socket client = new Socket("127.0.0.1", listener.getPort());
		Socket served = accepted.poll(5, TimeUnit.SECONDS);
		assertNotNull(served);
		// The accepted socket's remote port equals the client's local port, which proves both ends
		// belong to one connection.
		assertEquals(client.getLocalPort(), served.getPort());
		served.close();
		client.close();
		listener.shutdown();
		// Once shut down, the listener reports port 0.
		assertEquals(0, listener.getPort());
	}
}
