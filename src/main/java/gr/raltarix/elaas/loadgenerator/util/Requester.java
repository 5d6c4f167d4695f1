package gr.raltarix.elaas.loadgenerator.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HTTP GET for a visitor's page. A failed request is only printed, so the visitor goes
 * on to its next page.
 */
public class Requester {

    public static void send(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            // The response is read through so that the connection can be used again.
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    in.readAllBytes();
                }
            }
            System.out.println("GET " + url + " returned " + status);
        } catch (IOException ex) {
            System.out.println("GET " + url + " failed: " + ex.getMessage());
        }
    }
}
