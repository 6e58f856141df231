/*
 * Server record of type Const.ServerType.MTS; the constructor replaces the type 1 that
 * GenericServer sets.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;

public class MtsServer extends GenericServer implements Serializable {

	private static final long serialVersionUID = 7540018733529790133L;

    public MtsServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        setServerType(Const.ServerType.MTS);
    }
}
