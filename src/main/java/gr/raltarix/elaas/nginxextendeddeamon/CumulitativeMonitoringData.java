/*
 * Holds one traffic sample in seven fields filled through setters, and toJSON copies every field
 * into a JSONObject under the field's own name at the time it is called.
 */
package gr.raltarix.elaas.nginxextendeddeamon;

import java.util.Date;

import org.json.JSONObject;

/**
 * One traffic sample for the monitoring service, sent as JSON.
 */
public class CumulitativeMonitoringData {

    /**
     * Boxed, so it can stay null; org.json's put removes a key whose value is null, so an unset
     * average leaves averageResponseTimes out of the JSON, while the int and long counters default
     * to 0.
     */
    private Double averageResponseTimes;
    private int numOfBytes;
    private int numOfRows;
    private long numOfTotalBytesInFile;
    private int numOfResponseTimes;
    private Date timeStamp;
    private String userID;

    public void setAverageResponseTimes(Double averageResponseTimes) {
        this.averageResponseTimes = averageResponseTimes;
    }

    public void setNumOfBytes(int numOfBytes) {
        this.numOfBytes = numOfBytes;
    }

    public void setNumOfRows(int numOfRows) {
        this.numOfRows = numOfRows;
    }

    public void setNumOfTotalBytesInFile(long numOfTotalBytesInFile) {
        this.numOfTotalBytesInFile = numOfTotalBytesInFile;
    }

    public void setNumOfResponseTimes(int numOfResponseTimes) {
        this.numOfResponseTimes = numOfResponseTimes;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The timestamp is given in milliseconds since the epoch.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("averageResponseTimes", averageResponseTimes);
        json.put("numOfBytes", numOfBytes);
        json.put("numOfRows", numOfRows);
        json.put("numOfTotalBytesInFile", numOfTotalBytesInFile);
        json.put("numOfResponseTimes", numOfResponseTimes);
        // Sent as a long of epoch milliseconds; setTimeStamp must be called before toJSON, since a
        // null timeStamp makes getTime throw NullPointerException.
        json.put("timeStamp", timeStamp.getTime());
        json.put("userID", userID);
        return json;
    }
}
