package app.capture.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.base.util.log.Logger;

import java.nio.ByteBuffer;

public class AudioEncoder {
    public int bitrate;
    public int sampleRate;
    public int channelCount;

    public MediaCodec codec= null;
    public ByteBuffer inputBuffer=null;
    public int inputIndex=0;
    public int outputIndex=0;
    public MediaCodec.BufferInfo bufferInfo=null;
   
    public AudioEncoder(int bitrate, int sampleRate, int channels) {
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channelCount = channels;
    }

    public void open() throws Exception {
        Logger.debug("open");
        final var AUDIO_MIME = "audio/mp4a-latm";
        final var format = MediaFormat.createAudioFormat(AUDIO_MIME, this.sampleRate, this.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);

        codec = MediaCodec.createEncoderByType(AUDIO_MIME);
        // Throws if the device has no AAC encoder or rejects the format, and open fails.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public static class EncodedChunk {
        public byte[] data;
    }
}
