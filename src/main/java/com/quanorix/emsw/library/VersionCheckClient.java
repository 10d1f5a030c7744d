package com.quanorix.emsw.library;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VersionCheckClient {

    private static URLConnection connection = null;

    public static String requestDownloadLink() {
        String downloadLink = null;
        try {
            URL urlServer = new URL("https://versioncheck.example/versioncheckxml");
            connection = (HttpURLConnection) urlServer.openConnection();
            ((HttpURLConnection)connection).setInstanceFollowRedirects(false);
            followRedirect(urlServer);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            sendRequest();
            StringBuffer sbReply = readResponse();
            downloadLink = (!Tools.isBlank(sbReply.toString()) ?
                                parseDownloadLink(sbReply.toString()) :
                                null);
        } catch (Exception e) {
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "VersionCheck.sendVersionCheck().catch+=" + e.getMessage());
        } finally {
            disconnect2();
        }
        return downloadLink;
    }

    private static String parseDownloadLink(String inXmlString) {
        String downloadLink = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Refuse DOCTYPE declarations so the reply cannot pull in external entities.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException unsupported) {
            // The parser does not know this feature.
        }
        DocumentBuilder db = null;
        Document doc = null;

        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(inXmlString));
            doc = db.parse(is);
            Element root = doc.getDocumentElement();
            NodeList nList1 = root.getElementsByTagName("VERSIONREPLY"); 
            if (nList1 != null && nList1.getLength() > 0) {
                for(int s = 0; s < nList1.getLength(); s++) {
                    Element e1 = (Element)nList1.item(s);
                    NodeList nList2 = e1.getElementsByTagName("NODE");
                    for(int s1 = 0; s1 < nList2.getLength(); s1++) {
                        Element e2 = (Element)nList2.item(s1);
                        downloadLink = e2.getAttribute("NAME").contains("DwnlLink")
                                           ? e2.getAttribute("VALUE")
                                           : downloadLink;
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                    "VersionCheck.getDownloadLink().catch+=" + e.getMessage());
        }
        return downloadLink;
    }

    private static void followRedirect(URL urlServer) {
        try {
            if(!(connection instanceof HttpsURLConnection))
            {
                if ( ((HttpURLConnection)connection).getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ) {
                    ((HttpURLConnection)connection).disconnect();
                    String strRedirectLink = ((HttpURLConnection)connection).getHeaderField("Location");
                    if(!Tools.isBlank(strRedirectLink)) {
                        URL tempUrl = new URL(strRedirectLink);
                        connection = tempUrl.openConnection();
                        followRedirect(tempUrl);
                    } else {
                        connection = urlServer.openConnection();
                    }
                } else {
                    ((HttpURLConnection)connection).disconnect();
                    connection = urlServer.openConnection();
                }
            }
        } catch (IOException ioe) {
            LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault, 
                    "VersionCheck.redirect().catch+=" + ioe.getMessage());
        }
    }
    
    private static String buildRequestXml() {
        XmlWriter xmlWriter = new XmlWriter();
        xmlWriter.openTag("VERSIONSERVICE");
        xmlWriter.openTagWithAttribute("SECTION", "ID", "1000103");
        xmlWriter.openTag("VERSIONREQUEST");
        xmlWriter.addStringValue("ProductType", String.valueOf(709));
        xmlWriter.addStringValue("Version", "2.0.0.0");
        xmlWriter.addDwordValue("Language", 0L);
        xmlWriter.addStringValue("Platform", "android");
        xmlWriter.addDwordValue("Flags", 9L);
        xmlWriter.closeAll();
        return xmlWriter.toString();
    }
    
    private static void sendRequest() throws IOException {
        DataOutputStream dataOutput = new DataOutputStream(connection.getOutputStream());
        String request = buildRequestXml();
        dataOutput.write(request.getBytes());
        dataOutput.flush();
    }

    private static StringBuffer readResponse() throws IOException {
        DataInputStream dataInput = new DataInputStream(connection.getInputStream());
        StringBuffer sbReply = new StringBuffer();
        String str = dataInput.readLine();        
        while(str != null)
        {
             sbReply.append(str);
             str = dataInput.readLine();
        }
        return sbReply;
    }

    private static void disconnect2() {
        if (connection != null)
        {
            ((HttpURLConnection)connection).disconnect();
            connection = null;
        }
    }
}
