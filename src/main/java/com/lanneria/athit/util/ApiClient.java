/*
 * Sends HTTP GET and POST requests with HttpURLConnection and returns each response body as one
 * string, or an empty string when the request fails. GET sends the in-memory session cookie from
 * UserSession, falling back to the one saved in AppPreferences. It copies a returned "sessionid"
 * cookie into UserSession, and into AppPreferences when the store's check flag is set. POST only
 * ever sends the saved cookie, so a session cookie reaches POST requests only after a GET has
 * persisted it.
 */
package com.lanneria.athit.util;

import android.content.Context;

import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApiClient {

    private Context context;
    private String connectErrorMessage = "服务器无法连接，请检查网络";
    /**
     * Persisted cookie store, used as the fallback for GET and the only cookie source for POST.
     */
    private AppPreferences sessionStore;

    public ApiClient(Context context) {
        this.context = context;
        this.sessionStore = new AppPreferences(context);
    }

    /**
     * Builds the query from the map and delegates to httpGet; a null map adds no query. Values are
     * URL-encoded and keys are not, so {a: "x y", b: null} in that iteration order gives
     * "?a=x+y&b=".
     */
    public String httpGetWithParams(String urlPath, Map paramList){
        if(paramList == null){
            paramList = new HashMap();
        }
        String paramPath = "";
        Iterator<Map.Entry<Object,Object>> it = paramList.entrySet().iterator();
        Map.Entry<Object,Object> entry;
        while(it.hasNext()){
            entry = it.next();
            Object key = entry.getKey();
            String value = this.toStringOrEmpty(entry.getValue());
            String paramItem = "&"+key+"="+URLEncoder.encode(value);
            paramPath+=paramItem;
        }
        // Every item starts with "&", so the first match is the leading one and becomes "?".
        if(!paramPath.equals("")){
            paramPath = paramPath.replaceFirst("&","?");
        }
        urlPath+=paramPath;
        return httpGet(urlPath);
    }

    /**
     * Returns an empty string for any non-200 status or I/O error. Otherwise it returns the body's
     * lines joined with their line breaks removed.
     */
    public String httpGet(String urlPath) {
        LoggerFacade.info("request url -> " + urlPath);
        BufferedReader reader = null;
        URL url = null;
        HttpURLConnection connection = null;
        StringBuffer sb = new StringBuffer();
        try {
            url = new URL(urlPath);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept","*/*");
            connection.setRequestProperty("connection","Keep-Alive");
            connection.setRequestProperty("Content-Type","application/json");
            connection.setRequestProperty("charset","utf-8");
            // The in-memory cookie wins over the stored one, and no Cookie header is sent when
            // neither is set.
            if(UserSession.getSessionCookie()!=null){
                connection.setRequestProperty("Cookie", UserSession.getSessionCookie());
            }else if(this.sessionStore.getCookie()!=null){
                connection.setRequestProperty("Cookie",this.sessionStore.getCookie());
            }
            connection.setConnectTimeout(5000);
            // getResponseCode sends the request, so every header must be set before this line.
            if(connection.getResponseCode()==200){
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                Map<String, List<String>> headerFields = connection.getHeaderFields();
                List<String> cookies = headerFields.get("Set-Cookie");
                if (cookies != null) {
                    for (String s : cookies) {
                        // Only the first cookie in each Set-Cookie value is parsed, and only the
                        // one named "sessionid" is kept, as "name=value".
                        HttpCookie cookie = HttpCookie.parse(s).get(0);
                        if (cookie.getName().equals("sessionid")) {
                            String cookieString = cookie.getName() + "=" + cookie.getValue();
                            UserSession.getInstance().setSessionCookie(cookieString);
                            // The cookie is saved only while the check flag is set, and the flag
                            // is then cleared. Each setCheckDone(true) therefore leads to at most
                            // one stored update.
                            if(this.sessionStore.isCheckDone()){
                                UserSession.getInstance().setSessionCookie(cookieString);
                                this.sessionStore.setCookie(cookieString);
                                this.sessionStore.setCheckDone(false);
                            }
                        }
                    }
                }
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
        }catch(MalformedURLException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }finally{
            // This also covers a read that throws before the close in the try block runs.
            if(reader!=null){
                try {
                    reader.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes the body only when the input is not blank, then reads the response. Any exception,
     * including the IOException that getInputStream throws for an error status, is logged and
     * leaves the result empty or partly read.
     */
    public String httpPost(String urlString, String input){
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json");
            conn.setRequestProperty("charset","utf-8");
            conn.setRequestProperty("Cookie", this.sessionStore.getCookie());
            // Logs only whether a cookie is present, never its value.
            LoggerFacade.info("send-cookie-->"+(this.sessionStore.getCookie() != null ? "[set]" : "null"));
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            // The read timeout is 4 s and the connect timeout is 5 s.
            conn.setReadTimeout(4000);
            conn.setConnectTimeout(5000);
            if(input != null && !input.trim().equals("")){
                out = new PrintWriter(conn.getOutputStream());
                out.print(input);
                out.flush();
            }
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            result = "";
            while((line = in.readLine()) != null){
                result += line;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            LoggerFacade.info("Exception:" + ex.toString());
        }finally {
            try {
                if(out != null){
                    out.close();
                }
                if(in != null){
                    in.close();
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Turns null into "", so a null parameter is sent as "key=".
     */
    public String toStringOrEmpty(Object object) {
        return (object == null) ? "" : object.toString();
    }

}
