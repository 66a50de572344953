package app.capture.codec;

public class PatParser {
    public int pid = 0;

    public PatParser(int payloadUnitStart, byte[] data, int payloadOffset) {
        if (data == null) {
            throw new IllegalArgumentException();
        }

        // A pointer field comes before the section when the unit starts; it is taken as
        // zero-length.
        var offset = payloadOffset;
        if (payloadUnitStart > 0) {
            offset += 1;
        }
        offset += 1; // table id
        offset += 2; // section length indicator + len
        offset += 2; // transport stream id
        offset += 1; // version number, current/next indicator
        offset += 1; // section number
        offset += 1; // last section number
        offset += 2; // program number
        // Reads only the 13-bit PID of the first program entry.
        pid = ((data[offset + 0] & 0x1F) << 8) + ((data[offset + 1] & 0xFF) << 0);
    }
}
