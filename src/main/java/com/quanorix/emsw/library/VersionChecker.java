package com.quanorix.emsw.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VersionChecker {
    public final String logTag = "Ems";
    String latestVersion = "";
    String downloadLink = "";
    private Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    private boolean parseReply(String inXmlString) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Refuse DOCTYPE declarations so the reply cannot pull in external entities.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException unsupported) {
            // The parser does not know this feature.
        }
        DocumentBuilder db = null;
        Document doc = null;
        boolean availableVersion = false;

        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(inXmlString));
            doc = db.parse(is);
            Element root = doc.getDocumentElement();
            NodeList nList1 = root.getElementsByTagName("VERSIONREPLY");
            if(nList1 != null && nList1.getLength() > 0) {
                for (int s = 0; s < nList1.getLength(); s++) {
                    Element e1 = (Element) nList1.item(s);
                    NodeList nList2 = e1.getElementsByTagName("NODE");
                    for (int s1 = 0; s1 < nList2.getLength(); s1++) {
                        Element e2 = (Element)nList2.item(s1);
                        if(e2.getAttribute("NAME").contains("Version")) {
                            latestVersion = e2.getAttribute("VALUE");
                        } else if(e2.getAttribute("NAME").contains("DwnlLink")) {
                            downloadLink = e2.getAttribute("VALUE");
                        }
                    }
                }
            }

            availableVersion = isUpdateAvailable();

        }catch (ParserConfigurationException pce) {
            if (LogFile.debugLogging)
                Log.d(logTag, String.valueOf(pce.getMessage()));
        } catch(SAXException se) {
                if (LogFile.debugLogging)    
                    Log.d(logTag, String.valueOf(se.getMessage()));
        } catch(IOException ioe) {
                if (LogFile.debugLogging)    
                    Log.d(logTag, String.valueOf(ioe.getMessage()));
        }
        return availableVersion;
    }

    private String buildRequest() {
        StringBuilder sbRequest = new StringBuilder();
        sbRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sbRequest.append("<VERSIONSERVICE>\n");
        sbRequest.append("<SECTION ID=\"1000103\">\n");
        sbRequest.append("<VERSIONREQUEST>\n");
        sbRequest.append("<NODE NAME=\"ProductType\" VALUE=\""+Tools.getBuildNumber()+"\" TYPE=\"STRING\" />\n");
        sbRequest.append("<NODE NAME=\"Version\" VALUE=\"" + Tools.getSoftwareVersion(this.context) + "\" TYPE=\"STRING\" />\n");
        if (Tools.getLocaleCount(this.context) > 0) {
            sbRequest.append("<NODE NAME=\"Language\" VALUE=\"0\" TYPE=\"DWORD\" />\n");
        }else {
            sbRequest.append("<NODE NAME=\"Language\" VALUE=\"411\" TYPE=\"DWORD\" />\n");
        }
        sbRequest.append("<NODE NAME=\"Platform\" VALUE=\"android\" TYPE=\"STRING\" />\n");
        sbRequest.append("<NODE NAME=\"Flags\" VALUE=\"9\" TYPE=\"DWORD\" />\n");
        sbRequest.append("</VERSIONREQUEST>\n");
        sbRequest.append("</SECTION>\n");
        sbRequest.append("</VERSIONSERVICE>");
        return sbRequest.toString();
    }

    private boolean isUpdateAvailable(){
        if(Tools.isBlank(latestVersion)  || Tools.isBlank(downloadLink)) {
            return false;
        }
        String currentVersion = Tools.getSoftwareVersion(this.context);

        if(Tools.isBlank(currentVersion)) {
            return false;
        }
        String a[] = latestVersion.split("\\.");
        String b[] = currentVersion.split("\\.");

        int len = Math.min(b.length, a.length);
        for(int i=0; i < len; i++){
            Integer newV = 0;
            Integer oldV = 0;
            try {
                newV = Integer.parseInt(a[i]);
                oldV = Integer.parseInt(b[i]);
                if(newV > oldV) {
                    saveUpdateSettings();
                    return true;
                }
                if(newV < oldV) {
                    return false;
                }
            } catch (Exception e) {
                if (LogFile.debugLogging)
                    Log.d(logTag, "Problem with parsing version.");
            }
        }
        return false;
    }

    private void saveUpdateSettings() {
        ((EmsApplication)context.getApplicationContext()).getSettings().putBoolean("IGNORE_UPDATES", false);
        ((EmsApplication)context.getApplicationContext()).getSettings().putString("UPDATES_VERSION", latestVersion);
        ((EmsApplication)context.getApplicationContext()).getSettings().putString("UPDATES_DOWNLINK", downloadLink);
    }

    public void showUpdateDialog(Activity activity) {
            // Set up the update dialog.
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup)activity.findViewById(R.id.layoutDefaultDialog2));

            Button dialogPositiveButton = (Button)dialogLayout.findViewById(R.id.buttonPositive);
            dialogPositiveButton.setText(R.string.Button_Go);

            Button dialogNegativeButton = (Button)dialogLayout.findViewById(R.id.buttonNegative);
            dialogNegativeButton.setText(R.string.Button_Close);

            this.latestVersion = ((EmsApplication)context.getApplicationContext()).getSettings().getStringOr("UPDATES_VERSION", "");
            this.downloadLink = ((EmsApplication)context.getApplicationContext()).getSettings().getStringOr("UPDATES_DOWNLINK", "");

            StringBuffer sbUpdateMsg = new StringBuffer();
            sbUpdateMsg.append(context.getResources().getString(R.string.UpdateSettings_Version_check_1));
            sbUpdateMsg.append(" " + latestVersion + "\n");
            sbUpdateMsg.append(context.getResources().getString(R.string.UpdateSettings_Version_check_2));

            ((TextView)dialogLayout.findViewById(R.id.textViewDialogTitle)).setText(context.getResources().getString(R.string.UpdateSettings_Version_check_Name));
            ((TextView)dialogLayout.findViewById(R.id.textViewMessage)).setText(sbUpdateMsg.toString());

            try {
                AlertDialog dlg =  new AlertDialog.Builder(activity).show();
                dlg.setContentView(dialogLayout);
                Window wnd = activity.getWindow();
                if ( wnd != null ) {
                    dlg.getWindow().setLayout(wnd.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogPositiveButton.setOnClickListener(new DownloadLinkClickListener(this, dlg, activity));
                    dialogNegativeButton.setOnClickListener(new UpdateDialogDismissListener(this, dlg));
                }
            } catch (WindowManager.BadTokenException e) {
                if (LogFile.debugLogging)
                    Log.d(logTag, String.valueOf(e.getMessage()));
            }
    }

    public boolean checkForUpdate() {
        boolean result = false;
        StringBuffer sbReply = new StringBuffer();
        if( FeatureChecker.isFeatureActive(4) ) {
            URL urlServer = null;
            HttpURLConnection urlConnection = null;
            URLConnection urlRequestConnection = null;
            String myVersionService = "https://versioncheck.example/versioncheckxml";
            String strRedirectLink = "";
            DataOutputStream dataOutput = null;
            DataInputStream dataInput = null;
            try {
                 urlServer = new URL(myVersionService);
                 urlConnection = (HttpURLConnection) urlServer.openConnection();
                 urlConnection.setInstanceFollowRedirects(false);
                 urlConnection.connect();
                 strRedirectLink = urlConnection.getHeaderField("Location");
                 urlConnection.disconnect();

                if(!Tools.isBlank(strRedirectLink)) {
                    
                    urlRequestConnection = (URLConnection) new URL(strRedirectLink).openConnection();

                    urlRequestConnection.setDoInput(true);
                    urlRequestConnection.setDoOutput(true);

                    dataOutput = new DataOutputStream(urlRequestConnection.getOutputStream());
                    String request = buildRequest();
                    dataOutput.write(request.getBytes());
                    dataOutput.flush();

                    dataInput = new DataInputStream(urlRequestConnection.getInputStream());
                    String str = dataInput.readLine();

                    while (str != null) {
                        sbReply.append(str);
                        str = dataInput.readLine();
                    }
                    if(!Tools.isBlank(sbReply.toString())) {
                        result = parseReply(sbReply.toString());
                    }
                }
            } catch (Exception e) {
                LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                	"VersionCheck.sendVersionCheck().catch+=" + e.getMessage());
                LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
                	"FeedbackActivity.sendVersionCheck().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
            } finally {
                try {
                    if (dataOutput != null) {
                        dataOutput.close();
                    }
                    if (dataInput != null) {
                        dataInput.close();
                    }
                    if ( urlRequestConnection instanceof HttpURLConnection ) {
                        ((HttpURLConnection) urlRequestConnection).disconnect();
                    }
                } catch (IOException ioex) {
                    if (LogFile.debugLogging) {
                        ioex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
