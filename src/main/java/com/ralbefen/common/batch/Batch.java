package com.ralbefen.common.batch;

import com.ralbefen.ASE.pscript.ScrProperties;

/**
* batch들을 실행 시키는 데 필수적으로 구현해야 하는 Batch를 선언하는 interface.
* log시간, spool시간
* 이제 해당 Batch를 구현하게 되면 
* BSE에서 이들을 실행을 할때 자동적으로 실행되도록
* 로직을 추가하기만 하면 된다.
**/
public interface Batch {  
    /**
     * Entry point for one batch execution; context carries the settings a batch reads, such as the
     * log.dir and spool.dir keys used by the clean batches.
     */
    public void run(ScrProperties context) throws Exception;
}
