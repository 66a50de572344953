package app.model;

import c.f.d.b0.b_2;

public class Program {
    /**
     * One guide entry; id and description are read but have no getters.
     */
    @b_2("id")
    private int id;

    /**
     * Start and stop are raw numbers taken as-is; no unit or conversion applies here.
     */
    @b_2("start_timestamp")
    private long startTimestamp;

    @b_2("stop_timestamp")
    private long stopTimestamp;

    @b_2("title")
    private String title;

    @b_2("description")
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
