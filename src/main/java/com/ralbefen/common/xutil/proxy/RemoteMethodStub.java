/*
 * Serves one client socket on its own thread as a small reflective call server. Each request is a
 * block of XML lines ended by <end/>, naming a class, a method and positional arguments. run
 * passes each request through readData, initXML, XmlToData and methodCall, then writeData sends a
 * <records> reply with a status and the serialized return value. The target instance is kept in
 * pCls and pObj and reused while later requests name the same class. A <close/> or <continue/>
 * line ends the loop without a reply.
 */
package com.ralbefen.common.xutil.proxy;

import com.ralbefen.common.xutil.GeneralUtil;
import com.ralbefen.common.xutil.xml.DOMParserFactory;
import com.ralbefen.common.xutil.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class RemoteMethodStub implements Runnable {

    static Logger               logger        = Logger.getLogger(RemoteMethodStub.class);
    /**
     * clsPrimitives and primitives are parallel arrays: one index gives a primitive class and its
     * keyword, and both getPrimitiveClass and getPrimitive depend on that order.
     */
    Class[]                     clsPrimitives = {boolean.class, byte.class, char.class, short.class, int.class, long.class,
            float.class, double.class,
            void.class};
    String[]                    primitives    = {"boolean", "byte", "char", "short", "int", "long", "float", "double",
            "void"};
    static final String         OK            = "OK";
    static final String         ERR           = "ERR";

    /**
     * Filled by methodCall, rewritten into source form by makeRetDataType, and sent as the type
     * attribute of the reply's data element.
     */
    String                      retDataType   = null;
    Object                      retData       = null;
    protected BufferedReader    brIn;
    protected PrintWriter       pwOut;
    private java.net.Socket     sock          = null;
    private String              server        = null;
    private int                 port          = 0;

    private StringBuffer        sbData        = null;
    private StringBuffer        sbSendMsg     = null;
    private String              parserName;
    private String[]            args;
    private String[]            argTypes;
    private String              className     = null;
    private String              methodName    = null;
    private DOMParserFactory    parser        = null;
    private org.w3c.dom.Document doc          = null;
    private Thread              thread        = null;

    /**
     * Set by readData on <close/> or <continue/> and by initXML when parsing fails; run checks it
     * before each request.
     */
    private boolean             bStop         = false;
    /**
     * bFirst, pCls and pObj cache the loaded class and its instance across requests on this
     * connection.
     */
    boolean                     bFirst        = true;
    Class                       pCls          = null;
    Object                      pObj          = null;

    /**
     * The thread is created but not started, so runStub must be called. The streams are opened
     * later by readData.
     */
    public RemoteMethodStub(Socket _sock, String _parserName) {
        sock = _sock;
        parserName = _parserName;
        sbSendMsg = new StringBuffer();
        thread = new Thread(this);
    }

    public void runStub() {
        thread.start();
    }

    public void run() {

        while (!bStop) {
            try {
                if (readData()) {
                    // A true result means <close/> or <continue/> arrived, so the thread ends
                    // without sending a reply.
                    return;
                }
            } catch (Exception e) {
                writeData(ERR);
                logger.error(e + " at RemoteMethodStub.readData");
                return;
            }

            try {
                initXML();
            } catch (Exception e) {
                writeData(ERR);
                logger.error(e + " at RemoteMethodStub.initXML");
                // initXML has already set bStop, so this continue leaves the loop after the ERR
                // reply.
                continue;
            }

            try {
                XmlToData();
            } catch (Exception e) {
                writeData(ERR);
                logger.error(e + " at RemoteMethodStub.XmlToData");
                // A bad request body or a failed call only answers ERR, and the connection stays
                // open for the next request.
                continue;
            }

            try {
                methodCall();
            } catch (Exception e) {
                writeData(ERR);
                logger.error(e + " at RemoteMethodStub.methodCall");
                continue;
            }

            // An OK reply can still go out as ERR if writeData cannot serialize retData.
            writeData(OK);
        }
    }

    /**
     * Compares the name with each of the nine keywords. It returns null for anything else, so
     * methodCall falls back to Class.forName. For example, "int" gives int.class and
     * "java.lang.String" gives null.
     */
    private Class getPrimitiveClass(String value) {
        int i = 0;

        for (i = 0; i < 9; i++) {
            if (value.equals(primitives[i])) {
                return clsPrimitives[i];
            }
        }

        return null;
    }

    // maps a JVM type descriptor character to its primitive name
    private String getPrimitive(char t) throws Exception {
        // 'L' and any other character give null, which makeRetDataType takes to mean that a class
        // name follows.
        String ret = null;

        if (t == 'Z') {
            ret = primitives[0];
        } else if (t == 'B') {
            ret = primitives[1];
        } else if (t == 'C') {
            ret = primitives[2];
        } else if (t == 'S') {
            ret = primitives[3];
        } else if (t == 'I') {
            ret = primitives[4];
        } else if (t == 'J') {
            ret = primitives[5];
        } else if (t == 'F') {
            ret = primitives[6];
        } else if (t == 'D') {
            ret = primitives[7];
        } else if (t == 'V') {
            ret = primitives[8];
        }

        return ret;
    }

    /**
     * Returns true only for <close/> or <continue/>. It returns false after <end/> or at end of
     * stream, leaving the request text in sbData.
     */
    private boolean readData() throws Exception {
        int c = 0;
        String data = null;

        brIn = new BufferedReader(new InputStreamReader(sock.getInputStream()));
        pwOut = new PrintWriter(sock.getOutputStream(), true);

        // Lines are joined with no separator, so the XML must not rely on line breaks between
        // tokens.
        sbData = new StringBuffer();

        while ((data = brIn.readLine()) != null) {
            if (GeneralUtil.DEBUG) {
                logger.error("RemoteMethodStub.readData: " + data);
            }

            // <continue/> (RemoteMethodProxy.sendContinue) also ends the connection: its proxy
            // reads what is left until the server closes it.
            if (data.trim().startsWith("<close/>") || data.trim().startsWith("<continue/>")) {
                bStop = true;
                break;
            }

            // <end/> closes one request and is itself not kept.
            if (data.trim().startsWith("<end/>")) {
                break;
            }

            sbData.append(data);
        }

        return bStop;
    }

    /**
     * Sends a single reply line, such as <records><status>OK</status><data
     * type='int'>5</data></records>, then an <end/> line that the reader can use as the frame
     * marker. An ERR reply carries <data/>.
     */
    private void writeData(String status) {
        String strData = null;

        // The value is serialized before anything is printed, so a failure turns the whole reply
        // into ERR instead of a half-written OK.
        if (status.equals(OK)) {
            try {
                strData = GeneralUtil.objectToString(retData);
            } catch (Exception e) {
                logger.error(e + " at RemoteMethodStub.writeData");
                status = ERR;
            }
        }

        pwOut.print("<records>");
        pwOut.print("<status>");
        pwOut.print(status);
        pwOut.print("</status>");

        if (status.equals(OK)) {
            pwOut.print("<data type='");
            pwOut.print(retDataType);
            pwOut.print("'>");

            pwOut.print(strData);

            pwOut.print("</data>");
        } else {
            pwOut.print("<data/>");
        }

        pwOut.println("</records>");

        pwOut.println("<end/>");
    }

    /**
     * Reads the 1-based pos attribute and uses 1 when it is absent. For example, pos=' 2 ' gives 2
     * and the argument goes in slot 1. A non-numeric value throws NumberFormatException.
     */
    private int getArgPos(Attr[] attrs) throws Exception {
        int ret = 1;
        int i = 0;
        String posValue = null;

        for (i = 0; i < attrs.length; i++) {
            if (attrs[i].getNodeName().equals("pos")) {
                posValue = attrs[i].getNodeValue();
                if (posValue == null) {
                    continue;
                }
                ret = Integer.parseInt(posValue.trim());
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the raw type attribute or null. With null, methodCall infers the parameter class
     * from the converted value.
     */
    private String getArgType(Attr[] attrs) throws Exception {
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i].getNodeName().equals("type")) {
                return attrs[i].getNodeValue();
            }
        }

        return null;
    }

    /**
     * Loads the parser class by name on every request and builds a DOM from the joined request
     * text. A failure sets bStop, so the connection ends after the ERR reply.
     */
    private void initXML() throws Exception {
        org.xml.sax.InputSource is = null;

        try {
            is = new org.xml.sax.InputSource(new StringReader(sbData.toString()));
            parser = (DOMParserFactory) Class.forName(parserName).newInstance();
            doc = parser.createDocument(is);
        } catch (Exception e) {
            bStop = true;

            logger.error(e + " DBtoXMLforSelect.initXML ");
            throw new Exception(e + " at DBtoXMLforDisplay.initXML ");
        }
    }

    /**
     * Takes the text of the first <class> and <method> elements and throws if either is missing.
     * Each <argument> is stored at its pos, and the arrays are sized by the argument count, so pos
     * values must cover 1 to count. Example: two arguments with pos 2 and 1 fill args[1] and then
     * args[0].
     */
    private void XmlToData() throws Exception {
        NodeList nl = null;
        NamedNodeMap nnm = null;
        Attr[] attrs = null;
        int i = 0;

        nl = doc.getElementsByTagName("class");

        if (nl == null || XMLUtil.getChildTextValue(nl.item(0)) == null) {
            throw new Exception(" at RemoteMethodStub.XmlToData(class) ");

        }

        className = XMLUtil.getChildTextValue(nl.item(0));

        nl = doc.getElementsByTagName("method");

        if (nl == null || XMLUtil.getChildTextValue(nl.item(0)) == null) {
            throw new Exception(" at RemoteMethodStub.XmlToData(method) ");

        }

        methodName = XMLUtil.getChildTextValue(nl.item(0));

        nl = doc.getElementsByTagName("argument");

        // With no argument text, both arrays stay null, and getMethod and invoke then treat the
        // call as one with no parameters.
        if (nl == null || XMLUtil.getChildTextValue(nl.item(0)) == null) {
            argTypes = null;
            args = null;
            return;
        }

        args = new String[nl.getLength()];
        argTypes = new String[nl.getLength()];

        for (i = 0; i < nl.getLength(); i++) {
            nnm = nl.item(i).getAttributes();
            attrs = XMLUtil.getAttributes(nnm);
            args[getArgPos(attrs) - 1] = XMLUtil.getChildTextValue(nl.item(i));
            argTypes[getArgPos(attrs) - 1] = getArgType(attrs);
        }

    }

    /**
     * Resolves the method with Class.getMethod, so it must be public and match the built parameter
     * classes exactly. It invokes the method on the cached instance and records the return type.
     */
    private void methodCall() throws Exception {
        Class[] clss = null;
        Object[] objs = null;
        Class tmpClass = null;
        int i = 0;
        Method method = null;

        // A new instance is made only on the first call or when the class name changes. It uses
        // the no-argument constructor, and state kept in the instance carries over between calls.
        if (bFirst || pCls == null || !pCls.getName().equals(className)) {
            try {
                // load the method's class
                pCls = Class.forName(className);
                // create instance
                pObj = pCls.newInstance();
            } catch (Exception e) {
                logger.error(e + " DBtoXMLforSelect.doGet ");
                throw new Exception(e + " at DBtoXMLforDisplay.preParse ");
            }

            bFirst = false;
        }

        clss = null;
        objs = null;

        if (argTypes != null) {
            clss = new Class[argTypes.length];
            objs = new Object[argTypes.length];
            tmpClass = null;

            for (i = 0; i < argTypes.length; i++) {
                objs[i] = GeneralUtil.stringToObject(args[i]);

                // Without a type attribute, the runtime class of the converted value is used, for
                // example String.class. A null value gives Object.class.
                if (argTypes[i] == null) {
                    clss[i] = (objs[i] != null) ? objs[i].getClass() : Object.class;
                } else if ((tmpClass = getPrimitiveClass(argTypes[i])) != null) {
                    clss[i] = tmpClass;
                } else {
                    clss[i] = Class.forName(argTypes[i]);
                }
            }

        }

        method = pCls.getMethod(methodName, clss);

        Object ret = null;
        ret = method.invoke(pObj, objs);
        // Class.getName gives JVM names for arrays, such as "[I" or "[Ljava.lang.String;".
        retDataType = method.getReturnType().getName();
        makeRetDataType();
        retData = ret;

    }

    /**
     * Turns a JVM array name into source form and leaves other names unchanged. Example "[[I":
     * each '[' appends "[]", giving "[][]". 'I' maps to "int", which is inserted in front to give
     * "int[][]". For "[Ljava.lang.String;", the 'L' and the trailing ';' are cut off, giving
     * "java.lang.String[]".
     */
    private void makeRetDataType() throws Exception {

        // e.g) java.util.Vector

        StringBuffer sb = new StringBuffer();
        int i = 0;
        String type = null;
        boolean bFirst = true;

        if (!retDataType.startsWith("[")) {
            sb.append(retDataType);

        } else { // is array...
            for (i = 0; i < retDataType.length(); i++) {
                if (retDataType.charAt(i) == '[') {
                    sb.append("[]");
                } else {
                    type = getPrimitive(retDataType.charAt(i));

                    if (type == null) { // has class name
                        sb.insert(0, retDataType.substring(i + 1, retDataType.length() - 1));
                    } else { // primitive
                        sb.insert(0, type);
                    }

                    break;
                }
            }

        }

        retDataType = sb.toString();
        logger.error(sb.toString());
    }

    public static void main(String[] args) throws Exception {
        RemoteMethodStub stub = new RemoteMethodStub(null, "com.ralbefen.common.xutil.xml.IbmDOMParserFactory");
        stub.run();
    }

}
