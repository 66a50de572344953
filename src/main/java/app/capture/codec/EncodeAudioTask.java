package app.capture.codec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;

import app.base.util.log.Logger;
import app.capture.TimedPacket;

import java.io.ByteArrayOutputStream;

public final class EncodeAudioTask implements Runnable {
    public final AudioSession session;
    public final byte[] pcm;

    public EncodeAudioTask(AudioSession session, byte[] pcm) {
        this.session = session;
        this.pcm = pcm;
    }

    /**
     * Feeds one PCM block to the encoder, then drains every output ready now into one chunk.
     */
    @Override
    public final void run() {
        AudioSession session = this.session;
        byte[] pcm = this.pcm;

        final var audioEncoder = session.encoder;
        AudioEncoder.EncodedChunk chunk = null;
        if (audioEncoder != null) {
            if (pcm != null) {
                // Waits up to 1 ms for an input buffer. If none is free, this block of PCM is
                // dropped, though output is still drained.
                audioEncoder.inputIndex = audioEncoder.codec.dequeueInputBuffer(1000);
                if (audioEncoder.inputIndex >= 0) {
                    audioEncoder.inputBuffer = audioEncoder.codec.getInputBuffer(audioEncoder.inputIndex);
                    audioEncoder.inputBuffer.clear();
                    audioEncoder.inputBuffer.put(pcm);
                    // pcm.length must not exceed the buffer capacity, or put throws
                    // BufferOverflowException.
                    audioEncoder.inputBuffer.limit(pcm.length);
                    audioEncoder.codec.queueInputBuffer(audioEncoder.inputIndex, 0, pcm.length, 0, 0);
                }
                final var bs = new ByteArrayOutputStream();
                audioEncoder.bufferInfo = new MediaCodec.BufferInfo();
                for (; ; ) {
                    // The loop stops on any negative index, including format or buffer changes,
                    // not only on timeout.
                    audioEncoder.outputIndex = audioEncoder.codec.dequeueOutputBuffer(audioEncoder.bufferInfo, 1000);
                    if (audioEncoder.outputIndex >= 0) {
                        final var sz = audioEncoder.bufferInfo.size;
                        if (sz > 0) {
                            final var bb = new byte[sz];
                            try {
                                // NB: ADTS headers not added here
                                final var output = audioEncoder.codec.getOutputBuffer(audioEncoder.outputIndex);
                                // Reads the encoded data, starting at its offset in the output
                                // buffer, into bb from index 0.
                                output.position(audioEncoder.bufferInfo.offset);
                                output.get(bb, 0, sz);
                                bs.write(bb, 0, sz);
                                audioEncoder.codec.releaseOutputBuffer(audioEncoder.outputIndex, false);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            audioEncoder.codec.releaseOutputBuffer(audioEncoder.outputIndex, false);
                        }
                    } else {
                        break;
                    }
                }
                chunk = new AudioEncoder.EncodedChunk();
                chunk.data = bs.toByteArray();
                // An empty drain yields no chunk, so nothing is sent.
                if (chunk.data.length <= 0) {
                    chunk = null;
                }
            } else {
                Logger.info("Invalid input stream");
            }
        }

        if (chunk != null) {
            final var data = chunk.data;
            Message message = Message.obtain();
            // Audio packets carry timestamp 0.
            message.obj = new TimedPacket(0, data);
            Handler handler = session.handler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
