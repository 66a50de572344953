/*
 * Gson fills a program from id, start_timestamp, stop_timestamp, title and description. Only the
 * two timestamps and the title have getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Program {
    @SerializedName("id")
    private int id;

    /**
     * The timestamps are longs, so a missing key gives 0 rather than null.
     */
    @SerializedName("start_timestamp")
    private long startTimestamp;

    @SerializedName("stop_timestamp")
    private long stopTimestamp;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getTitle() {
        return title;
    }

}
