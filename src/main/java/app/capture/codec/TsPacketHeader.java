package app.capture.codec;

public class TsPacketHeader {
    public int payloadUnitStart = 0;
    public int pid = 0;
    public int adaptationLength = 0;
    public int payloadOffset = 0;

    public TsPacketHeader(byte[] data) {
        payloadOffset = 1; // sync byte

        payloadUnitStart = (data[1] & 0x40) >> 6;

        pid = ((data[1] & 0x1F) << 8) + ((data[2] & 0xFF) << 0);

        payloadOffset += 2; // 13 bit pid + some flags

        // Adaptation-field control: 2 means adaptation only, 3 means adaptation plus payload.
        final var flags = (data[3] & 0x0030) >> 4;

        payloadOffset += 1;
        if (flags == 0x02 || flags == 0x03) { // adapt flag set?
            adaptationLength = data[4] & 0xFF;
            payloadOffset += 1;
        }

        // Example: adaptation length 7 gives 4 + 1 + 7 = 12 as the payload offset.
        payloadOffset += adaptationLength;
    }
}
