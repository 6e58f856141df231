/*
 * Loads configuration once per JVM and builds a mail view table for one customer. Target info
 * supplies a script context, whose _HANDLER script is compiled and run into a StringWriter.
 * ViewMail then renders the XML file named by _EMAIL_FILENAME. Failures are logged and the table
 * returned may be empty.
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

public class eCarePreView {

	static Logger logger = Logger.getLogger(eCarePreView.class);
	/**
	 * Shared by all instances. It is set before Config.init and reset on failure, so a later call
	 * tries again.
	 */
	public static boolean isLoad = false;

	public eCarePreView(String confPath){
		this.init(confPath);
	}

	public static final boolean init(String confPath) {
		if (isLoad)
			return true;
		try{
			isLoad = true;
			Config.init(confPath);
			return true;
		}catch(Exception e ){
			logger.error("Config.init failed for " + confPath, e);
			isLoad = false;
			return false;
		}
	}


	public Hashtable ViewMail( int iSID, String seg, String eType, String _customer_key, String category_cd  ) {
		eCareTargetInfo ti = new eCareTargetInfo();
		Hashtable table = new Hashtable();
		ScrProperties contexts = new ScrProperties();

		try
		{
			// The returned context must hold _HANDLER and _EMAIL_FILENAME. ".xml" is appended, so
			// ViewMail reads mailView/<name>.xml.
			contexts = ti.TargetInfo(iSID, seg,  eType,  _customer_key,   category_cd);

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
				table = ViewMail.ViewMail(new StringBuilder(contexts.get("_EMAIL_FILENAME").toString()).append(".xml").toString());

			}catch (Exception e) {
				logger.error(e.toString());
			}finally{
				try{
					swOut.close(); 
				}catch(Exception e){
					logger.info(e.toString());
				}
				swOut = null;
			}
		}catch(Exception e){
			logger.error(e.toString());
		}finally{
			try{
				contexts.clear();
			}catch(Exception e){
			}
			contexts = null;
			ti = null;
		}
		return table;

	} 


	public static void main(String[] args) throws Exception {
	}
}
