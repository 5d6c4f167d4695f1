/*
 * Posts one traffic record to a monitoring REST endpoint. run builds a CumulitativeMonitoringData
 * with zeroed byte and row counters, puts the user count in the response-times count, then stamps
 * it with the current time and the test case. It sends the record as JSON in an HTTP POST. Each
 * instance makes a single request, so the manager creates a new client on a new thread for every
 * report.
 */
package gr.raltarix.elaas.loadgenerator;

import gr.raltarix.elaas.nginxextendeddeamon.CumulitativeMonitoringData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class MonitoringServiceClient implements Runnable {
    private String testCase = "";
    private int currentUsers = 0;
    /**
     * This is a host:port string with no scheme. It is read from the monitoring.host system
     * property when the instance is created.
     */
    private String persistancehostAPI = System.getProperty("monitoring.host", "203.0.113.20:8080");

    public MonitoringServiceClient(String testCase, int currentUsers){
        this.testCase = testCase;
        this.currentUsers = currentUsers;
    }

    @Override
    public void run() {
        sendRequest();
    }

    private void sendRequest() {
        CumulitativeMonitoringData data = new CumulitativeMonitoringData();

        data.setAverageResponseTimes(Double.valueOf("0"));
        data.setNumOfBytes(0);
        data.setNumOfRows(0);
        data.setNumOfTotalBytesInFile(0L);
        // The number-of-response-times field is what carries the visitor count to the service.
        data.setNumOfResponseTimes(currentUsers);
        data.setTimeStamp(new Date());
        data.setUserID(testCase);
        // result is the HTTP status. A non-200 status throws out of sendMonitoringData instead of
        // returning, so the message prints only after a 200.
        int result = sendMonitoringData(data, persistancehostAPI);
        if(result>0){
            System.out.println("Just wrote data of " + currentUsers + " cuurent users");
        }

    }



    /**
     * Returns the status code read so far. The result is 0 if a malformed URL or I/O error
     * occurred before a response code arrived; those errors are printed, not thrown.
     */
    private static int sendMonitoringData(CumulitativeMonitoringData monitoring, String persistanceApihost)
    {
		HttpURLConnection conn = null;

        String result = "";
        int resultcode = 0;
		try {

			URL url = new URL("http://"+persistanceApihost+"/ElaaSMonitoring/resources/monitoring/traffic");

	    	conn = (HttpURLConnection) url.openConnection();
	    	conn.setRequestMethod("POST");
	    	conn.setDoOutput(true);
	    	conn.addRequestProperty("Content-Type", "application/json");

	    	OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());

	    	out.write(monitoring.toJSON().toString());
	    	// Closing the writer flushes the JSON body before the response code is requested.
	    	out.close();

            resultcode = conn.getResponseCode();
    	    if (resultcode != 200)
    	    {
    	    	throw new RuntimeException("Failed. Http Code: " + conn.getResponseCode());
    	    }

    	    InputStream inputstream = conn.getInputStream();
            result = getStringFromInputStream(inputstream);
            System.out.println("result: " + result);

		}
		catch (MalformedURLException ex)
		{
			System.out.println("MalformedURLException: " + ex.getMessage());
		}
		catch (IOException ex)
		{
			System.out.println("IOException: " + ex.getMessage());
		}
		finally
		{
			// The finally block runs on success, on the caught exceptions, and on the
			// RuntimeException for a non-200 status.
			if (conn != null)
			{
				conn.disconnect();
			}
		}

        return resultcode;
	}

	// convert InputStream to String
	private static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			// The reader uses the platform default charset.
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				// Line terminators are dropped, so a multi-line body comes back joined into one
				// line. On a read error, whatever was read so far is returned.
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

}
