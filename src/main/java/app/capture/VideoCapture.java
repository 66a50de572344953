/*
 * Starts screen capture by mirroring a MediaProjection into a virtual display that renders onto a
 * MediaRecorder surface, which encodes H.264 into MPEG-2 TS and writes it into a pipe. The read
 * and write ends of the pipe, the recorder, the display and two worker threads are all kept in the
 * shared VideoSession. A VideoCaptureTask is then submitted over that session. Failures are logged
 * and, when a mirrorSink exists, passed on through MirroringService.a with its service.
 */
package app.capture;

import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import app.capture.codec.VideoCaptureTask;
import app.capture.codec.VideoSession;
import app.capture.thread.WorkerThread;
import app.common.log.Logger2;
import app.mirroring.CaptureState;

import com.connectsdk.service.webos.lgcast.screenmirroring.service.MirroringService;

public class VideoCapture
{
    public VideoSession session = new VideoSession();

    public void startCapture(int width, int height, int bitRate, MediaProjection projection, Handler handler)
    {
        try
        {
            Logger2.logDebug("startCapture (%d x %d)", width, height);

            if (projection == null || handler == null)
                throw new Exception("Invalid arguments");

            // A running session is stopped before its pipe, recorder and display fields are
            // overwritten below.
            if (session.running.get()) session.stop();

            // createPipe returns the read end at index 0 and the write end at index 1; each is
            // wrapped in a new ParcelFileDescriptor and stored in the session.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            session.readPipe = new ParcelFileDescriptor(pipe[0]);
            session.writePipe = new ParcelFileDescriptor(pipe[1]);

            session.recorder = new MediaRecorder();
            session.recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            session.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            // The recorder writes its transport stream into the pipe's write end rather than a
            // file.
            session.recorder.setOutputFile(session.writePipe.getFileDescriptor());
            session.recorder.setVideoSize(width, height);
            session.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            session.recorder.setVideoFrameRate(30);
            session.recorder.setVideoEncodingBitRate(bitRate);
            // prepare must come before getSurface below, since a SURFACE-source recorder has no
            // input surface until it is prepared.
            session.recorder.prepare();

            session.encodeThread = WorkerThread.start("Virtual Display Handler");
            {
                // The display is sized like the recorder, uses 8 as its density, auto-mirrors the
                // screen onto the recorder's surface, and posts its callbacks on the encode
                // thread's handler.
                session.display = projection.createVirtualDisplay("LGCastVirtualDisplay",
                        width, height,
                        8,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        session.recorder.getSurface(), null,
                        session.encodeThread.handler);

                // Recording starts only after the display is attached to the surface.
                session.recorder.start();
            }

            // As with audio, running, handler and the second thread are set only after the
            // recorder has started, so an earlier exception leaves running false.
            session.running.set(true);
            session.handler = handler;
            session.packetThread = WorkerThread.start("Video Extract Handler");
            Logger2.execute(new VideoCaptureTask(session));
        }
        catch (Exception e)
        {
            Logger2.logException(e);

            CaptureState mirrorSink = session.mirrorSink;
            if (mirrorSink != null)
                MirroringService.a(mirrorSink.service);
        }
    }
}
