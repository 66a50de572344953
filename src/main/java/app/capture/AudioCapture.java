/*
 * Starts capture of media-usage playback audio from a MediaProjection and hands it to a background
 * encoding task. startCapture stops any running session, opens an AudioEncoder, then builds a
 * 16-bit PCM AudioRecord fed by the projection and starts recording. Only after all of that
 * succeeds does it mark the shared AudioSession as running, attach the caller's Handler and a new
 * worker thread, and submit an AudioCaptureTask over that session. Any failure is logged and, when
 * the session has a mirrorSink, passed on through MirroringService.a with that sink's service.
 */
package app.capture;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Handler;

import app.capture.codec.AudioCaptureTask;
import app.capture.codec.AudioEncoder;
import app.capture.codec.AudioSession;
import app.capture.thread.WorkerThread;
import app.common.log.Logger2;
import app.mirroring.CaptureState;

import com.connectsdk.service.webos.lgcast.screenmirroring.service.MirroringService;

public class AudioCapture
{
    /**
     * One session object is reused across calls, so a second startCapture replaces the encoder,
     * recorder, handler and worker held in it.
     */
    public AudioSession session = new AudioSession();

    public void startCapture(int sampleRate, int channelCount, MediaProjection projection, Handler handler)
    {
        try
        {
            Logger2.logDebug("startCapture");

            if (projection == null || handler == null)
                throw new Exception("Invalid arguments");

            // A session still marked running is stopped first, so two recorders are never fed into
            // the same session.
            if (session.running.get()) session.stop();

            Logger2.logDebug("open (bitrate=%d, sampleRate=%d, channelCount=%d)", 131072, sampleRate, channelCount);

            AudioEncoder encoder;

            try
            {
                // The fixed 131072 is passed as the encoder's bitrate and matches the value logged
                // just above; sampleRate and channelCount come straight from the caller.
                encoder = new AudioEncoder(131072, sampleRate, channelCount);
                encoder.open();
            }
            catch (Exception e)
            {
                Logger2.logException(e);
                // A failed open is turned into a null encoder here, so the check below gives one
                // error path for both construction and open failures.
                encoder = null;
            }

            session.encoder = encoder;

            if (session.encoder == null)
                throw new Exception("Invalid audio encoder");

            AudioPlaybackCaptureConfiguration.Builder configBuilder = new AudioPlaybackCaptureConfiguration.Builder(projection);
            // Only playback tagged USAGE_MEDIA is captured; other audio such as notifications or
            // calls is not matched by this configuration.
            configBuilder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);

            AudioFormat.Builder formatBuilder = new AudioFormat.Builder();
            formatBuilder.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
            // The channel mask is stereo no matter what channelCount is, so the recorder format
            // and the encoder settings are set up separately.
            formatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
            formatBuilder.setSampleRate(sampleRate);

            // The AudioRecord is built with a 2048-byte buffer, the playback-capture config and
            // the PCM format above, and recording starts before the session is marked running.
            session.recorder = new AudioRecord.Builder()
                    .setBufferSizeInBytes(2048)
                    .setAudioPlaybackCaptureConfig(configBuilder.build())
                    .setAudioFormat(formatBuilder.build())
                    .build();

            session.recorder.startRecording();

            // running, handler and worker are all set before the task is submitted, so the task
            // receives a fully filled session; if any earlier step threw, running stays false.
            session.running.set(true);
            session.handler = handler;
            session.worker = WorkerThread.start("Audio Encoding Handler");
            Logger2.execute(new AudioCaptureTask(session));
        }
        catch (Exception e)
        {
            Logger2.logException(e);

            // On failure the encoder or recorder already stored in the session are left there, and
            // the error is only reported onward when a mirrorSink exists.
            CaptureState mirrorSink = session.mirrorSink;
            if (mirrorSink != null)
                MirroringService.a(mirrorSink.service);
        }
    }
}
