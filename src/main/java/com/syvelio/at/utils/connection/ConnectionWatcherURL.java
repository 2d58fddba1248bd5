/*
 * Polls a URL on a timer and reports when the service is lost. Each run sends a GET through
 * getResponseCode and prints Connected only on status 200; otherwise it passes dataHolder to the
 * handler. main schedules a check every 1000 ms, with a message string as the data holder, so the
 * handler prints that message on each failure.
 */
package com.syvelio.at.utils.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionWatcherURL extends TimerTask {

    private String url;
    private Object dataHolder;
    private ConnectionHandlerInterface ch;

    public ConnectionWatcherURL(String url, Object dataHolder, ConnectionHandlerInterface ch) {
        super();
        this.url = url;
        this.dataHolder = dataHolder;
        this.ch = ch;
    }

    public static void main(String[] args) {

        TimerTask con = new ConnectionWatcherURL("http://localhost:7001/wls_utc/?wsdlUrl=http://localhost:7001/SyvelioRuleEngineWebService/RuleEngineWebService?WSDL", "Not Connected", new ConnectionHandlerInterface() {

            @Override
            public void doOnConnectionLost(Object object) {
                System.out.println(object);
            }
        });

        Timer timer = new Timer();
        timer.scheduleAtFixedRate(con, 1, 1000);

    }

    @Override
    public void run() {
        try {
            int res = getResponseCode(url);
            if (res == HttpURLConnection.HTTP_OK) {
                System.out.println("Connected");
                return;
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        // Reached for any status other than 200, such as 404 or 500, as well as for a malformed
        // URL or an I/O failure, which the empty catches swallow.
        ch.doOnConnectionLost(dataHolder);

    }

    /**
     * new URL throws MalformedURLException on bad text, and connect throws IOException when the
     * server cannot be reached; otherwise the result is whatever status code the server sends
     * back.
     */
    public static int getResponseCode(String urlString) throws MalformedURLException, IOException {

        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();

        huc.setRequestMethod("GET");

        huc.connect();

        return huc.getResponseCode();

    }

    public interface ConnectionHandlerInterface {
        void doOnConnectionLost(Object dataHolder);
    }
}
