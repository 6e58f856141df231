package com.ralbefen.mts;

import com.ralbefen.lts.LtsStart;
import com.ralbefen.sw.tms.tm.MtsServerInfo;
import com.ralbefen.sw.tms.tm.MtsServiceInfo;
import com.ralbefen.sw.tms.tm.ServerInfo;

/**
 * STAND-IN for the mail server's (MTS) start class, a host program not in this code; the TMS names
 * it as the MTS's MAIN_CLASS (sw.tms.ServerManager). It does the host's part of the agent library as
 * the LTS stand-in does (com.ralbefen.lts.LtsStart: conf, sqlmap, heartbeat, requests), as an MTS:
 * it reports MtsServerInfo and the one send job its arguments give as an MtsServiceInfo (total and
 * made count = send count; the failure counts in the order of the result columns, missing ones 0).
 * <p>
 * Usage: MtsStart &lt;conf&gt; [&lt;tid&gt; &lt;status&gt; &lt;send count&gt; &lt;success count&gt; [&lt;unknown user&gt; &lt;unknown host&gt;
 * &lt;smtp except&gt; &lt;no route&gt; &lt;refused&gt; &lt;etc except&gt; &lt;invalid address&gt;]]
 */
public class MtsStart extends LtsStart {

	public MtsStart(String sServerId) {
		super(sServerId);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: MtsStart <conf> [<tid> <status> <send count> <success count> [<unknown user> <unknown host>"
					+ " <smtp except> <no route> <refused> <etc except> <invalid address>]]");
			System.exit(1);
		}
		MtsStart server = new MtsStart(init(args[0]));
		if (args.length >= 5) {
			int[] cnt = new int[9];
			for (int i = 3; i < args.length && i < 3 + cnt.length; i++)
				cnt[i - 3] = Integer.parseInt(args[i]);
			server.report(new MtsServiceInfo(args[1], s_sStartTime.substring(0, 12), args[2], cnt[0], cnt[0], 0, cnt[0], cnt[1],
					cnt[2], cnt[3], cnt[4], cnt[5], cnt[6], cnt[7], cnt[8], 0, 0, 0, ""));
		}
	}

	public ServerInfo getServerInfo() {
		Runtime rt = Runtime.getRuntime();
		return new MtsServerInfo(s_sStartTime, JOBS.size(), Thread.activeCount(), 0, 0, rt.maxMemory(),
				rt.totalMemory() - rt.freeMemory(), 0, 0, 0);
	}
}
