package com.connectsdk.device;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.List;

/** A device found by discovery; the stand-in TV plays what it is sent and keeps its state. */
public class ConnectableDevice implements MediaPlayer, MediaControl {
    private final String id, friendlyName, serviceNames;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private boolean connected;
    public MediaInfo media;
    public LaunchSession session;
    public boolean playing;
    public long position;
    public final List<String> commands = new ArrayList<>();

    public ConnectableDevice(String id, String friendlyName, String serviceNames) {
        this.id = id;
        this.friendlyName = friendlyName;
        this.serviceNames = serviceNames;
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getConnectedServiceNames() {
        return serviceNames;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        connected = true;
        for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceReady(this);
        }
    }

    public void disconnect() {
        connected = false;
        for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceDisconnected(this);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        if (!connected) {
            Util.postError(listener, new ServiceCommandError(0, "not connected", null));
            return;
        }
        media = mediaInfo;
        session = new LaunchSession(mediaInfo.url);
        playing = true;
        position = 0;
        commands.add("play " + mediaInfo.url);
        Util.postSuccess(listener, new MediaPlayer.MediaLaunchObject(session, this));
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession != null && launchSession == session) {
            commands.add("close");
            media = null;
            session = null;
            playing = false;
        }
        Util.postSuccess(listener, null);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        commands.add("resume");
        playing = true;
        Util.postSuccess(listener, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        commands.add("pause");
        playing = false;
        Util.postSuccess(listener, null);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        commands.add("seek " + position);
        this.position = Math.max(0, position);
        Util.postSuccess(listener, null);
    }

    @Override
    public void getPosition(MediaControl.PositionListener listener) {
        Util.postSuccess(listener, position);
    }
}
