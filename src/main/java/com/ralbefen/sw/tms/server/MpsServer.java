package com.ralbefen.sw.tms.server;

import java.io.Serializable;

public class MpsServer extends GenericServer implements Serializable {

	private static final long serialVersionUID = 4289350597485750069L;

    public MpsServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        setServerType(88);
    }
}
