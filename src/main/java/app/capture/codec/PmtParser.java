package app.capture.codec;

public class PmtParser {
    public int pid = 0;

    public PmtParser(int payloadUnitStart, byte[] data, int payloadOffset) {
        if (data == null) {
            throw new IllegalArgumentException();
        }

        var offset = payloadOffset;
        // When the unit starts, one pointer byte comes first and is skipped.
        if (payloadUnitStart > 0) {
            offset += 1;
        }
        offset += 1; // table id
        offset += 2; // section length indicator + len
        offset += 2; // program number
        offset += 1; // version number, current/next indicator
        offset += 1; // section number
        offset += 1; // last section number
        offset += 2; // pcr pid flag + pcr pid write
        offset += 2; // program info length
        offset += 1; // stream type
        // Only the first elementary stream's PID is taken.
        pid = ((data[offset + 0] & 0x1F) << 8) + ((data[offset + 1] & 0xFF) << 0);
    }
}
