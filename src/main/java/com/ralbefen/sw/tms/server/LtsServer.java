/*
 * Server record of type Const.ServerType.LTS; the constructor replaces the type 1 that
 * GenericServer sets.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;

public class LtsServer extends GenericServer implements Serializable {

	private static final long serialVersionUID = 2030589381572348577L;

    public LtsServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        setServerType(Const.ServerType.LTS);
    }
}
