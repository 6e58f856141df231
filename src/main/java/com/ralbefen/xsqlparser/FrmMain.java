/*
 * Builds a Swing window where a SQL statement typed into the upper editor is parsed into an XML
 * DOM. The result is shown two ways in the lower tabs: as a tree and as XML text. Pressing parse
 * hands the editor text to a new SqlAnalyzer, then pushes its doc into the DOMTree and its toXML
 * output into the text area, replacing what the previous parse left in the document field. Closing
 * the window or choosing Exit ends the JVM, and About opens a modal dialog centred on the frame.
 */
package com.ralbefen.xsqlparser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

public class FrmMain extends JFrame {
    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    ImageIcon image1;
    ImageIcon image2;
    ImageIcon image3;
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();

    DOMParser parser = new DOMParser();
    /**
     * Holds the latest parsed DOM; it is replaced on each parse and is null until the startup
     * parse at the end of jbInit runs.
     */
    Document document = null;
    JSplitPane jSplitPane1 = new JSplitPane();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JButton jButton4 = new JButton();
    BorderLayout borderLayout2 = new BorderLayout();
    JEditorPane jTxtQuery = new JEditorPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    DOMTree jTree1 = new DOMTree();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPane3 = new JScrollPane();
    JTextArea jTxtXML = new JTextArea();

    /**
     * The constructor builds every component, so setVisible shows a fully assembled window unless
     * setup threw.
     */
    public static void main(String[] args) {
        new FrmMain().setVisible(true);
    }

    //Construct the frame
    public FrmMain() {
        // Enables window events so processWindowEvent below receives WINDOW_CLOSING and can end
        // the program.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // Any exception from component setup, including one from the startup parse, is only
            // printed; the frame is still created and may be shown partly built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        setSize(new Dimension(700, 500));
        setTitle("XSqlParser V0.1");
        statusBar.setText(" ");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jMenuFileExit_actionPerformed(e);
                }
            });
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jMenuHelpAbout_actionPerformed(e);
                }
            });
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jButton4.setText("parse");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButton4_actionPerformed(e);
                }
            });
        jPanel1.setLayout(borderLayout2);
        // Preloads the editor with a long sample statement so the parse button can be tried at
        // once; it has a FROM subquery, nested AND/OR groups, GROUP BY with HAVING and ORDER BY.
        jTxtQuery.setText("SELECT ECARE_NO,ECARE_NM FROM NVECAREMSG XX,\n( SELECT DISTINCT A.ECMSCHEDULE_NO ESCHE FROM NVECMSCHEDULE A, NVCYCLEITEM B\nWHERE A.ECMSCHEDULE_NO = B.ECMSCHEDULE_NO AND (\n      (CYCLE_CD = 4 AND SENDSTART_DT = '20010201' AND INVOKE_TM like '2229%') OR\n      (CYCLE_CD = 1 AND SENDSTART_DT <= '20010213' AND SENDEND_DT >= '20010213' AND INVOKE_TM like '2225%'\n       AND B.CYCLEITEM = 'FULLDAY' AND CHECK_YN = 'Y') OR\n      (CYCLE_CD = 2 AND SENDSTART_DT <= '20010301' AND SENDEND_DT >= '20010301' AND INVOKE_TM like '1200%'\n       AND B.CYCLEITEM = 'MON' AND B.CHECK_YN = 'Y') OR\n      ((CYCLE_CD = 3 AND SENDSTART_DT <= '20010201' AND SENDEND_DT >= '20010201' AND INVOKE_TM = '222900'\n       AND B.CYCLEITEM = 'APR' AND B.CHECK_YN = 'Y') AND\n       (DAY = '23' OR SCHE_WEEKNUMBER = 1 AND WEEKDAY = 'MON') ))) YY\nWHERE XX.ECMSCHEDULE_NO = YY.ESCHE GROUP BY ECARE_NO HAVING ECARE_NM LIKE 'TEST%' ORDER BY ECARE_NM");
        jTxtQuery.setToolTipText("");
        jTree1.setDocument(document);
        jTree1.setDocument(document);
        jTree1.setDocument(document);
        jTree1.setDocument(document);
        // The menus are attached first, then the status bar goes south and the vertical split goes
        // in the centre. The top half holds the query editor with the parse button beneath it, and
        // the bottom half holds the XML Tree and XML tabs.
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuHelp);
        this.setJMenuBar(jMenuBar1);
        contentPane.add(statusBar, BorderLayout.SOUTH);
        contentPane.add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(jPanel1, JSplitPane.TOP);
        jPanel1.add(jButton4, BorderLayout.SOUTH);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jSplitPane1.add(jTabbedPane1, JSplitPane.BOTTOM);
        jTabbedPane1.add(jScrollPane2, "XML Tree");
        jTabbedPane1.add(jScrollPane3, "XML");
        jScrollPane3.getViewport().add(jTxtXML, null);
        jScrollPane2.getViewport().add(jTree1, null);
        jScrollPane1.getViewport().add(jTxtQuery, null);

        // Parses a fixed short statement at startup with its own analyzer, storing the DOM in
        // document and its XML text in the XML tab; the editor's sample query is not parsed until
        // the button is pressed.
        SqlAnalyzer sa = new SqlAnalyzer();
		sa.parse("select distinct name from nvuser");
		document = sa.doc;
		System.out.println(document.toString());
		jTxtXML.setText(sa.toXML());
    }

    //File | Exit action performed
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    //Help | About action performed
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
        FrmMain_AboutBox dlg = new FrmMain_AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        // Centres the dialog over the frame: with a 700x500 frame at (100,50) and a 300x200
        // dialog, x = (700-300)/2+100 = 300 and y = (500-200)/2+50 = 200.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        // Modal, so show does not return until the About box is closed.
        dlg.setModal(true);
        dlg.show();
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first so registered window listeners still get the event; on
        // WINDOW_CLOSING the Exit handler is reused with a null event, which it never reads.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }

    /**
     * A fresh SqlAnalyzer per press means no state carries over between parses; both views are
     * refreshed from the same analyzer, so tree and text show the same parse.
     */
    void jButton4_actionPerformed(ActionEvent e) {
        SqlAnalyzer sa = new SqlAnalyzer();
        sa.parse(jTxtQuery.getText());
        document = sa.doc;
        jTree1.setDocument(document);
        jTxtXML.setText(sa.toXML());
    }
}
