/*
 * Fetches a text body over HTTP and parses XML strings into a DOM, with helpers that read the text
 * of a named element. getXmlFromUrl never throws: on any failure it returns an empty string and
 * sends a local error broadcast, so callers get "" instead of an exception. That string can be
 * passed to getDomElement, which returns null when it cannot be parsed, and fields are then read
 * with getValue. loginUserName is static shared state, overwritten from the application on every
 * fetch.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.renraren.wagnetmobile.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

    /**
     * Rewritten from the application's name field at the start of each getXmlFromUrl call, so
     * "Demo" holds only until the first call.
     */
    public static String loginUserName = "Demo";

    public static String getXmlFromUrl(String url, Context context) {
        String xml = "";
        String errorMsg = "";
        boolean hasError = false;

        long startTime = System.currentTimeMillis();
        loginUserName = ((RenraRenApplication) context.getApplicationContext()).name;
        HttpURLConnection conn = null;

        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();

            TimeZone tz = TimeZone.getTimeZone("UTC");
            Calendar c = Calendar.getInstance(tz);
            long ts = c.getTimeInMillis();
            // The header value joins the user name with the current epoch milliseconds, e.g. name
            // Demo and ts 12345 give "Demo-Android-12345"; the UTC calendar does not change the
            // millisecond value.
            String userID = loginUserName + "-Android-" + ts;
            conn.setRequestProperty("AppInsightsUserId", userID);
            // Connecting may take up to 5 seconds and each read up to 25; exceeding either raises
            // SocketTimeoutException, which is handled below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(25000);


            xml = readStream(conn.getInputStream());
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            xml = "";
            // Timeouts are reported with a localized title, while other failures pass the
            // exception's own message, which can be null.
            errorMsg = context.getResources().getString(R.string.timeout_error_title);
            hasError = true;
        } catch (Exception e) {
            e.printStackTrace();
            xml = "";
            errorMsg = e.getMessage();
            hasError = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            // The error broadcast is sent after the connection is closed, and receivers find the
            // text under the errorMessage extra.
            if (hasError == true) {
                Intent i = new Intent(context.getString(R.string.kDataErrorBroadcast));
                i.putExtra("errorMessage", errorMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }

        // return XML
        long endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        // Elapsed time is printed for failed requests too, because the catch blocks fall through
        // to here.
        System.out.println("The time for " + url + " was " + elapsed);
        return xml;
    }

    public static Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        // Keep external entities out where the parser supports it
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }
        try {

            // The whole string is read through a StringReader, so no byte encoding detection takes
            // place; any configuration, SAX or IO failure is logged and yields null rather than a
            // partial document.
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }

    public static String getValue(Element item, String str) {
        // getElementsByTagName searches all descendants, not just direct children, and only the
        // first match in document order is used; with no match item(0) is null and the result is
        // "".
        NodeList n = item.getElementsByTagName(str);
        return XMLParser.getElementValue(n.item(0));
    }

    public final static String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            // Only direct text children count: for <a>x<b/></a> the result is "x", while
            // <a><b>x</b></a> gives "" because the text sits one level down. CDATA sections have
            // their own node type and are skipped.
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * readLine strips line terminators, so lines are joined with no separator. An IOException
     * partway through, such as a read timeout, is passed on to the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read = null;
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return sb.toString();
    }

}
