/*
 * Server record of type Const.ServerType.BSE; the constructor replaces the type 1 that
 * GenericServer sets.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;

public class BseServer extends GenericServer implements Serializable {

	private static final long serialVersionUID = -1883634175407071405L;

	public BseServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        setServerType(Const.ServerType.BSE);
    }
}
