/*
 * Builds a mail preview by running a handler script and then parsing an XML file named in the
 * script context. init loads configuration once behind a static flag. ViewMail fetches the context
 * from TargetInfo for the given ids and date, and compiles and runs _HANDLER against it. It
 * returns what ViewMail parses from _EMAIL_FILENAME plus .xml.
 */
package com.ralbefen.common.preview;

import com.ralbefen.ASE.pscript.CompileFrontEnd;
import com.ralbefen.ASE.pscript.PCode;
import com.ralbefen.ASE.pscript.PscriptVM;
import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.mts.Config;

import java.io.StringWriter;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PreView {
    static Logger logger     = Logger.getLogger(PreView.class);
    public static boolean isLoad    = false;

    public PreView(String confPath){
        init(confPath);
    }

    public static final boolean init(String confPath) {
        if (isLoad == true)
            return true;
        try {
            // Same guard as the other preview: the flag is set before loading and cleared on
            // failure, so the next call retries.
            isLoad = true;
            Config.init(confPath);
            return true;
        } catch(Exception e) {
            logger.error("Config.init failed for " + confPath, e);
            isLoad = false;
            return false;
        }
    }

	public Hashtable ViewMail(int iSID, String iResultSeq, String strClient, String _customer_key, String TRDT) {
		int i = 1;
		TargetInfo ti = new TargetInfo();
		Hashtable table = new Hashtable();
        ScrProperties contexts = new ScrProperties();
        try {
            contexts = ti.TargetInfo(iSID,iResultSeq,strClient,_customer_key,TRDT);
            CompileFrontEnd parser = null;
            PCode pcode = null;
            PscriptVM pvm = null;
            StringWriter swOut = null;
            try {
                parser = new CompileFrontEnd();
                pcode = parser.processFrontEnd((String) contexts.get("_HANDLER"));
                pvm = new PscriptVM(pcode);
                swOut = new StringWriter();
                pvm.setContext(contexts);
                pvm.exec(swOut);

                ViewMail ViewMail = new ViewMail();
                // The table is replaced only on success. If any step fails, the empty table built
                // above is returned and the error is logged.
                table = ViewMail.ViewMail(contexts.get("_EMAIL_FILENAME").toString()+".xml");
            } catch(Exception e) {
                logger.error(e.toString());
            } finally {
                try {
                    swOut.close();
                } catch(Exception e) {
                    logger.error(e.toString());
                }
                swOut = null;
            }
        } catch (Exception e) {
			logger.error(e.toString());
        } finally {
            try { contexts.clear(); }catch(Exception e) {}
            contexts = null;
            ti = null;
		}

		return table;
	}
    public static void main(String[] args) throws Exception {
		Hashtable table = new Hashtable();
		// args[0] is the configuration path; the other arguments are fixed literal values.
		PreView PreView = new PreView(args[0]);
		table = PreView.ViewMail(23, "1153343411130873", "EC", "229024", "20060603");
    }
}
