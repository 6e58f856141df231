/*
 * Server record of type Const.ServerType.MPS; the constructor replaces the type 1 that
 * GenericServer sets.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;

public class MpsServer extends GenericServer implements Serializable {

	private static final long serialVersionUID = 4289350597485750069L;

    public MpsServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        setServerType(Const.ServerType.MPS);
    }
}
