package app.capture.codec;

public class PacketHeader {
    public int header = 0;
    public long pcr  = 0; // timestamp read from the PES header
    public int payloadOffset = 0;
    public int payloadLength = 0;

    public PacketHeader(int payloadUnitStart, byte[] data, int payloadOffset) {
        if (data == null) {
            throw new IllegalArgumentException();
        }

        var offset = payloadOffset;
        if (payloadUnitStart == 1) {
            header += (data[offset + 0] & 0xFF) << 16;
            header += (data[offset + 1] & 0xFF) << 8;
            header += (data[offset + 2] & 0xFF) << 0;
            offset += 3;

            offset += 1; // stream id
            offset += 2; // packet length
            offset += 1; // flags

            // optional header

            var pcrFlag = (data[offset] & 0x80) >> 7;
            offset += 1;
            var ptsDtsFlag = (data[offset] & 0xFF);
            offset += 1;

            if (pcrFlag == 1) {
                var pos = offset;
                var pcr0 = (data[pos + 0] & 0x0E) >> 1;
                pos += 1;
                var pcr1 = (data[pos + 0] & 0xFF) >> 0;
                pos += 1;
                var pcr2 = (data[pos + 0] & 0xFE) >> 1;
                pos += 1;

                var pcr3 = (data[pos + 0] & 0xFF) >> 0;
                var pcr4 = (data[pos + 1] & 0xFE) >> 1;
                // Puts together 33 bits: 3 + 8 + 7 + 8 + 7 from marker-separated fields.
                pcr = (pcr0 << 30) | (pcr1 << 22) | (pcr2 << 15) | (pcr3 << 7) | (pcr4 << 0);
            }

            // This byte is the PES header-data length, so the optional fields are skipped.
            offset += ptsDtsFlag; // skip the optional header fields
        }

        this.payloadOffset = offset;
        this.payloadLength = 188 - this.payloadOffset;
    }
}
