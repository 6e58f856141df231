/*
 * Builds a mail preview by running a customer's handler script and reading back files named in its
 * context. Configuration loads once through the static init guard. ViewMail gets the script
 * context from MetLifeTargetInfo, compiles its _HANDLER source and runs it against that context.
 * It then reads and deletes the .html body and .subj subject files named by _CREATE_FILENAME under
 * the server root's mailView folder.
 */
package com.ralbefen.common.preview;

import com.ralbefen.ASE.pscript.CompileFrontEnd;
import com.ralbefen.ASE.pscript.PCode;
import com.ralbefen.ASE.pscript.PscriptVM;
import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.mts.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class MetLifePreView {
    static Logger logger = Logger.getLogger(MetLifePreView.class);
    public static boolean isLoad = false;

    public MetLifePreView(String confPath){
        init(confPath);
    }

    public static final boolean init(String confPath) {
        if (isLoad == true)
            return true;
        try {
            // The flag is set before Config.init so that a reentrant call returns at once. It is
            // cleared again if loading fails, so a later call retries.
            isLoad = true;
            Config.init(confPath);
            return true;
        } catch(Exception e) {
            logger.error("Config.init failed for " + confPath, e);
            isLoad = false;
            return false;
        }
    }

    public Hashtable ViewMail(int iSID, String strClient, String _customer_key,String TRDT) {
		int i = 1;
		MetLifeTargetInfo ti = new MetLifeTargetInfo();
		Hashtable table = new Hashtable();
        ScrProperties contexts = new ScrProperties();
        try {
            contexts = ti.TargetInfo(iSID,strClient,_customer_key,TRDT);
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

                // Script output to swOut is not used; the result comes from the files read below,
                // which must exist under the name in _CREATE_FILENAME.
                pvm.exec(swOut);

                // HTML 파일을 읽어와서 content 에 할당한다.
                String fileName = Config.getServerRoot()+"/mailView/"+contexts.get("_CREATE_FILENAME").toString()+".html";
                BufferedReader outBuf
                        = new BufferedReader(
                                new InputStreamReader
                                (new FileInputStream(fileName)));

                String temp = null;
                StringBuffer str = new StringBuffer();
                try {
                    while((temp = outBuf.readLine()) != null){
                        // Lines are rejoined with CRLF, so the content ends with one even if the
                        // file did not. The reader uses the platform default charset.
                        str.append( temp.toString() + "\r\n");
                    }
                } finally {
                    outBuf.close();
                }
                String content = str.toString();

                File f = new File(fileName.toString());
                // The file is deleted only after a full read; if reading throws, it stays on disk.
                f.delete();

                // 제목 파일을 읽어와서 subject 에 할당한다.
                String subjectName = Config.getServerRoot()+"/mailView/"+contexts.get("_CREATE_FILENAME").toString()+".subj";
                BufferedReader outBuf1
                        = new BufferedReader(
                                new InputStreamReader
                                (new FileInputStream(subjectName)));

                temp = null;
                str.setLength(0);
                try {
                    while((temp = outBuf1.readLine()) != null){
                        // Subject lines are joined with no separator, and the result is trimmed
                        // afterwards.
                        str.append( temp.toString() );
                    }
                } finally {
                    outBuf1.close();
                }
                String subject = str.toString();
                subject = subject.trim();
                File f1 = new File(subjectName.toString());
                f1.delete();

				// Both keys are put only after both files are read, so on any failure the returned
				// table is empty.
				table.put("content", content);

				table.put("subject", subject);
            } catch(Exception e) {
                // Failures are logged at info level and never thrown. If the error came before
                // swOut was created, the close below throws too and that is logged.
                logger.info(e.toString());
            } finally {
                try {
                    swOut.close();
                } catch(Exception e) {
                    logger.info(e.toString());
                }
                swOut = null;
            }
        } catch (Exception e) {
			logger.info(e.toString());
		} finally {
			try { contexts.clear(); }catch(Exception e) {}
			contexts = null;
			ti = null;
		}

		return table;
	}
 public static void main(String[] args) throws Exception {
	}

}
