package app.capture.codec;

import android.os.Handler;
import android.os.Message;

import app.capture.TimedPacket;

import java.util.Arrays;

public final class VideoPacketTask implements Runnable {
    public final VideoSession session;
    public final byte[] packet;

    public VideoPacketTask(VideoSession session, byte[] packet) {
        this.session = session;
        this.packet = packet;
    }

    /**
     * Routes each TS packet: PID 0 gives the PAT, the PAT gives the PMT PID, and the PMT gives the
     * stream PID whose payload is buffered.
     */
    @Override
    public final void run() {
        VideoSession session = this.session;
        byte[] packet = this.packet;

        TsPacketHeader tsh = null;
        if (packet != null && packet.length == 188) {
            tsh = new TsPacketHeader(packet);
        }
        if (tsh != null) {
            if (tsh.pid == session.pmtPid) {
                final var ph = new PacketHeader(tsh.payloadUnitStart, packet, tsh.payloadOffset);
                // A start-code prefix of 0x000001 begins a new PES packet, so the previous one is
                // flushed.
                if (ph.header == 1) {
                    if (session.pending.size() > 0) {
                        final var w = session.pending.toByteArray();
                        session.pending.reset();
                        // Reads byte 4 of the collected payload as the NAL type (low nibble): 7
                        // means SPS, 5 means IDR.
                        if ((w[4] & 0x0f) == 7) { // SPS
                            session.configRepeats = 0;
                            session.configBytes = Arrays.copyOf(w, w.length);
                        } else if ((w[4] & 0x0f) == 5) { // IDR
                            // The saved config is resent ahead of at most 5 IDRs after each new
                            // SPS.
                            if (session.configRepeats < 5) {
                                final var pts = session.lastPcr;
                                final var b = session.configBytes;
                                Message message = Message.obtain();
                                message.obj = new TimedPacket(pts, b);
                                Handler handler = session.handler;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }

                                session.configRepeats += 1;
                            }
                        }

                        // now send the collected payload
                        final var pts = session.lastPcr;
                        Message message = Message.obtain();
                        message.obj = new TimedPacket(pts, w);
                        Handler handler = session.handler;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }

                    // The timestamp belongs to the packet now starting, and is used when that
                    // packet is flushed.
                    session.lastPcr = ph.pcr;
                }
                session.pending.write(packet, ph.payloadOffset, ph.payloadLength);
            } else if (tsh.pid == 0) {
                final var pat = new PatParser(tsh.payloadUnitStart, packet, tsh.payloadOffset);
                session.patPid = pat.pid;
            } else if (tsh.pid == session.patPid) {
                final var pmt = new PmtParser(tsh.payloadUnitStart, packet, tsh.payloadOffset);
                session.pmtPid = pmt.pid;
            }
        }
    }
}
