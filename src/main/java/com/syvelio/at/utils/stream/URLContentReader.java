/*
 * Fetches the text behind a URL and logs the address and response to standard output; a second
 * helper percent-encodes a string for URLs.
 */
package com.syvelio.at.utils.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class URLContentReader {
    public static String read(String urlAddress) throws IOException {
        urlAddress = urlAddress.replaceAll(" ", "%20");
        System.out.println("[i][Reading URL]:" + urlAddress);
        // Lines are decoded with the platform default charset, and each gets a trailing newline,
        // so an empty response yields "".
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(urlAddress).openStream()));
        String content = "";
        String inputLine;
        while ((inputLine = bufferedReader.readLine()) != null) {
            content += inputLine + "\n";
        }
        bufferedReader.close();
        System.out.println("[i][Response content]:\n" + content + "\n-----------------------------");
        content = new String(content.getBytes(), "UTF-8");
        return content;
    }

    public static String correctPersianChar(String inputString) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as '+' and literal pluses as %2B, so only encoded spaces
        // change: "a b" becomes "a%20b".
        return URLEncoder.encode(inputString, "UTF-8").replaceAll("\\+", "%20");
    }
}
