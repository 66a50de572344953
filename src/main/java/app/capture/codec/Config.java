package app.capture.codec;

public class Config {
    /**
     * Defaults to 10.
     */
    public int limit = 10;
}
