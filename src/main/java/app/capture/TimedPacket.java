/*
 * Pairs a byte array with a long timestamp; the array reference is stored as given, not copied.
 */
package app.capture;

public class TimedPacket
{
    public long timestamp;
    public byte[] data;

    public TimedPacket(long timestamp, byte[] data)
    {
        this.timestamp = timestamp;
        this.data = data;
    }
}
