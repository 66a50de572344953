/*
 * Sends player commands on an output protocol and reads each matching reply from an input
 * protocol, carrying out PlayerService. Each public method calls its send_ method, which writes a
 * header with the next sequenceId and the arguments, and then its recv_ method. The recv_ method
 * checks the header and reads fields until one whose a is 0 arrives. Every reply is checked
 * against the shared sequenceId, so each send must be followed by its recv before the next send.
 * Nothing here synchronizes, so calls from several threads would interleave messages and sequence
 * numbers.
 */
package app.player.rpc;

import app.common.util.CommonUtils;
import app.discovery.rpc.DeviceCallback;
import j.a.a.c_2;
import j.a.a.g_2;
import j.a.a.l.h_2;
import j.a.a.l.l_2;

public class PlayerClient implements j.a.a.j_2, PlayerService {
    /**
     * Incremented before each request and written into its header; the matching recv compares
     * msg.c with it. The first call uses 1 and the second uses 2. As an int, it wraps to negative
     * values after Integer.MAX_VALUE.
     */
    public int sequenceId;
    /**
     * Replies are read from inputProtocol and requests are written to outputProtocol; the factory
     * passes one object for both.
     */
    public j.a.a.l.i_2 inputProtocol;
    public j.a.a.l.i_2 outputProtocol;

    /**
     * Builds a client that uses the single protocol it is given for both input and output.
     */
    public static class PlayerClientFactory implements j.a.a.k_2 {
        @Override
        public j.a.a.j_2 a(j.a.a.l.i_2 protocol) {
            return new PlayerClient(protocol, protocol);
        }
    }

    /**
     * Every public method follows this send-then-recv pair and blocks in recv until the reply has
     * been read. Any c_2, or SimplePlayerException, from the recv step reaches the caller.
     */
    @Override
    public PlayerStatus getStatus() throws SimplePlayerException, g_2 {
        this.send_getStatus();
        return this.recv_getStatus();
    }

    @Override
    public long getPosition() throws SimplePlayerException, g_2 {
        this.send_getPosition();
        return this.recv_getPosition();
    }

    @Override
    public MediaInfo2 getMediaInfo() throws SimplePlayerException, g_2 {
        this.send_getMediaInfo();
        return this.recv_getMediaInfo();
    }

    @Override
    public long getDuration() throws SimplePlayerException, g_2 {
        this.send_getDuration();
        return this.recv_getDuration();
    }

    /**
     * A null mode is not rejected here; send_seek leaves the seekMode field out.
     */
    @Override
    public void seek(Toggle mode, long position) throws SimplePlayerException, g_2 {
        this.send_seek(mode, position);
        this.recv_seek();
    }

    /**
     * Declares only g_2, because recv_addStatusCallback reads no exception field and passes every
     * reply field to l_2.b.
     */
    @Override
    public void addStatusCallback(DeviceCallback callback) throws g_2 {
        this.send_addStatusCallback(callback);
        this.recv_addStatusCallback();
    }

    /**
     * httpHeaderJson travels as the info field, number 5. Null strings are left out, but both
     * booleans are always sent.
     */
    @Override
    public void setMediaSource(String source, String metaJson, boolean autoPlay, boolean playInBg, String httpHeaderJson) throws SimplePlayerException, g_2 {
        this.send_setMediaSource(source, metaJson, autoPlay, playInBg, httpHeaderJson);
        this.recv_setMediaSource();
    }

    /**
     * Mirrors addStatusCallback, with its own args name and descriptor.
     */
    @Override
    public void removeStatusCallback(DeviceCallback callback) throws g_2 {
        this.send_removeStatusCallback(callback);
        this.recv_removeStatusCallback();
    }

    @Override
    public void pause() throws SimplePlayerException, g_2 {
        this.send_pause();
        this.recv_pause();
    }

    @Override
    public void play() throws SimplePlayerException, g_2 {
        this.send_play();
        this.recv_play();
    }

    @Override
    public void stop() throws SimplePlayerException, g_2 {
        this.send_stop();
        this.recv_stop();

    }

    /**
     * sequenceId starts at 0, so the first request goes out numbered 1.
     */
    public PlayerClient(j.a.a.l.i_2 iprot, j.a.a.l.i_2 oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    /**
     * Writes the header with the pre-incremented sequenceId. getStatus takes no arguments, so only
     * the args name goes through writeStringAndFlush, followed by H() and a.c() on the output.
     */
    public void send_getStatus() throws g_2 {
        this.outputProtocol.G(new h_2("getStatus", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("getStatus_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Reads the reply to the last send_getStatus. Field 0 holds the PlayerStatus and field 1 a
     * SimplePlayerException, and each is read only when its a is 12. After the body ends, a result
     * wins over an exception, and a reply with neither becomes c_2 with code 5.
     */
    public PlayerStatus recv_getStatus() throws SimplePlayerException, g_2 {
        PlayerStatus result = null;
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        // When the header's b is 3, c_2.a builds an exception from the input. p() is called on the
        // input before that exception is thrown, so no result is read.
        if (msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        }

        // A reply numbered differently from the last request, for example msg.c of 4 while
        // sequenceId is 5, raises c_2 with code 4 before any of the body is read.
        if (msg.c != this.sequenceId)
            throw new c_2(4, "getStatus failed: out of sequence response");

        j.a.a.l.i_2 iprot = this.inputProtocol;
        iprot.t();

        while(true) {
            j.a.a.l.d_2 field = iprot.f();
            // A field whose a is 0 ends the body. u() and p() are called before the outcome is
            // chosen, so they run whether the method returns or throws.
            if(field.a == 0) {
                iprot.u();
                this.inputProtocol.p();
                // If both field 0 and field 1 arrived, the status is returned and the exception is
                // dropped.
                if(result != null) {
                    return result;
                }

                if(e != null) {
                    throw e;
                }

                throw new c_2(5, "getStatus failed: unknown result");
            }

            switch(field.b) {
                case 0:
                    if(field.a == 12) {
                        result = new PlayerStatus();
                        result.read(iprot);
                    } else {
                        // A field 0 with any a other than 12 goes to l_2.b with Integer.MAX_VALUE,
                        // as do unknown field ids below.
                        l_2.b(iprot, field.a, 2147483647);
                    }
                    break;
                case 1:
                    if(field.a == 12) {
                        e = new SimplePlayerException();
                        e.read(iprot);
                    } else {
                        l_2.b(iprot, field.a, 2147483647);
                    }
                    break;
                default:
                    l_2.b(iprot, field.a, 2147483647);
            }

            // Called after every field, whether it was read or handed to l_2.b, before the next
            // field is fetched.
            iprot.g();
        }
    }

    public void send_getPosition() throws g_2 {
        this.outputProtocol.G(new h_2("getPosition", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("getPosition_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Follows the same flow as recv_getStatus, except that field 0 must have an a of 10 and is
     * read with j() as a long. issetResult is needed because 0 is a valid position, so result
     * alone cannot show whether field 0 arrived. A reply carrying only field 1 throws that
     * exception, and one carrying neither throws c_2 with code 5.
     */
    public long recv_getPosition() throws SimplePlayerException, g_2 {
        long result = 0;
        boolean issetResult = false;
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "getPosition failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(issetResult) {
                        return result;
                    }

                    if(e != null) {
                        throw e;
                    }

                    throw new c_2(5, "getPosition failed: unknown result");
                }

                switch(field.b) {
                    case 0:
                        if(field.a == 10) {
                            result = iprot.j();
                            issetResult = true;
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                        break;
                }

                iprot.g();
            }
        }
    }

    /**
     * Sends only the header and the getMediaInfo_args name, as send_getStatus does.
     */
    public void send_getMediaInfo() throws g_2 {
        this.outputProtocol.G(new h_2("getMediaInfo", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("getMediaInfo_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Same flow as recv_getStatus, except that field 0, when its a is 12, is read into a
     * MediaInfo2; a null result means field 0 never arrived.
     */
    public MediaInfo2 recv_getMediaInfo() throws SimplePlayerException, g_2 {
        MediaInfo2 result = null;
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "getMediaInfo failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(result != null) {
                        return result;
                    }

                    if(e != null) {
                        throw e;
                    }

                    throw new c_2(5, "getMediaInfo failed: unknown result");
                }

                switch(field.b) {
                    case 0:
                        if(field.a == 12) {
                            result = new MediaInfo2();
                            result.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                }

                iprot.g();
            }
        }
    }

    /**
     * Request with no arguments, laid out like send_getPosition.
     */
    public void send_getDuration() throws g_2 {
        this.outputProtocol.G(new h_2("getDuration", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("getDuration_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Mirrors recv_getPosition: a long is taken from field 0 when its a is 10, and issetResult
     * tracks it so that a duration of 0 is still returned.
     */
    public long recv_getDuration() throws SimplePlayerException, g_2 {
        long result = 0;
        boolean issetResult = false;
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "getDuration failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(issetResult) {
                        return result;
                    }

                    if(e != null) {
                        throw e;
                    }

                    throw new c_2(5, "getDuration failed: unknown result");
                }

                switch(field.b) {
                    case 0:
                        if(field.a == 10) {
                            result = iprot.j();
                            issetResult = true;
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                        break;
                }

                iprot.g();
            }
        }
    }

    /**
     * Unlike the requests without arguments, this uses writeString and then writes each field
     * between w() and x(). It closes with y() and K() before H() and a.c().
     */
    public void send_seek(Toggle mode, long position) throws g_2 {
        this.outputProtocol.G(new h_2("seek", (byte) 1, ++this.sequenceId));
        SetSeekArgs args = new SetSeekArgs(mode, position);
        j.a.a.l.i_2 oprot= this.outputProtocol;
        CommonUtils.writeString("seek_args", oprot);

        // seekMode is sent as the raw int mode.value and left out entirely when mode is null.
        // Position is always written, even when it is 0.
        if(args.mode != null) {
            oprot.w(SetSeekArgs.SEEK_MODE_FIELD);
            oprot.A(args.mode.value);
            oprot.x();
        }

        oprot.w(SetSeekArgs.POSITION_FIELD);
        oprot.B(args.position);
        oprot.x();
        oprot.y();
        oprot.K();
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * A reply with no result: only field 1, a SimplePlayerException, is read, and field 0 or any
     * other id goes to l_2.b. No field is required for success, so an empty body returns normally.
     */
    public void recv_seek() throws SimplePlayerException, g_2 {
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "seek failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(e != null) {
                        throw e;
                    }

                    return;
                }

                switch(field.b) {
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                }

                iprot.g();
            }
        }
    }

    /**
     * A null callback leaves out the cb field, so the request goes out with no arguments instead
     * of failing. Otherwise the callback writes itself inside the cb field.
     */
    public void send_addStatusCallback(DeviceCallback callback) throws g_2 {
        this.outputProtocol.G(new h_2("addStatusCallback", (byte) 1, ++this.sequenceId));
        j.a.a.l.i_2 oprot = this.outputProtocol;
        CommonUtils.writeString("addStatusCallback_args", oprot);

        if(callback != null) {
            oprot.w(AddStatusCallbackArgs.CB_FIELD);
            callback.write(oprot);
            oprot.x();
        }

        oprot.y();
        oprot.K();
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Reads no result or exception. After the b and sequence checks, every field is passed to
     * l_2.b, and the method returns once a field whose a is 0 arrives.
     */
    public void recv_addStatusCallback() throws g_2 {
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        }

        if(msg.c != this.sequenceId) {
            throw new c_2(4, "addStatusCallback failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    return;
                }

                l_2.b(iprot, field.a, 2147483647);
                iprot.g();
            }
        }
    }

    /**
     * Writes fields 1 to 5 in order. source, metadataJson and info (the httpHeaderJson argument)
     * are written only when non-null, while autoPlay and playInBg are always written through v().
     * For example, setMediaSource(null, null, true, false, null) sends just the two booleans.
     */
    public void send_setMediaSource(String mediaJson, String metaJson, boolean autoPlay, boolean playInBg, String httpHeaderJson) throws g_2 {
        this.outputProtocol.G(new h_2("setMediaSource", (byte) 1, ++this.sequenceId));
        SetMediaSourceArgs args = new SetMediaSourceArgs(mediaJson, metaJson, autoPlay, playInBg, httpHeaderJson);
        j.a.a.l.i_2 oprot = this.outputProtocol;
        CommonUtils.writeString("setMediaSource_args", oprot);

        if(args.source != null) {
            oprot.w(SetMediaSourceArgs.SOURCE_FIELD);
            oprot.I(args.source);
            oprot.x();
        }

        if(args.metadataJson != null) {
            oprot.w(SetMediaSourceArgs.METADATA_JSON_FIELD);
            oprot.I(args.metadataJson);
            oprot.x();
        }

        oprot.w(SetMediaSourceArgs.AUTO_PLAY_FIELD);
        oprot.v(args.autoPlay);
        oprot.x();
        oprot.w(SetMediaSourceArgs.PLAY_IN_BG_FIELD);
        oprot.v(args.playInBg);
        oprot.x();
        if(args.info != null) {
            oprot.w(SetMediaSourceArgs.INFO_FIELD);
            oprot.I(args.info);
            oprot.x();
        }

        oprot.y();
        oprot.K();
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Handles a reply with no result the same way recv_seek does.
     */
    public void recv_setMediaSource() throws SimplePlayerException, g_2 {
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "setMediaSource failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(e != null) {
                        throw e;
                    }

                    return;
                }

                switch(field.b) {
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                        break;
                }

                iprot.g();
            }
        }
    }

    /**
     * Same layout as send_addStatusCallback, using RemoveStatusCallbackArgs.CB_FIELD, which has
     * the same name, code and id as the add descriptor.
     */
    public void send_removeStatusCallback(DeviceCallback cb_callback) throws g_2 {
        this.outputProtocol.G(new h_2("removeStatusCallback", (byte) 1, ++this.sequenceId));
        j.a.a.l.i_2 oprot = this.outputProtocol;
        CommonUtils.writeString("removeStatusCallback_args", oprot);

        if(cb_callback != null) {
            oprot.w(RemoveStatusCallbackArgs.CB_FIELD);
            cb_callback.write(oprot);
            oprot.x();
        }

        oprot.y();
        oprot.K();
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Like recv_addStatusCallback: every body field goes to l_2.b, and only the b check and
     * sequence check can throw.
     */
    public void recv_removeStatusCallback() throws g_2 {
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        }

        if(msg.c != this.sequenceId) {
            throw new c_2(4, "removeStatusCallback failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    return;
                }

                l_2.b(iprot, field.a, 2147483647);
                iprot.g();
            }
        }
    }

    /**
     * Sends only the header and the pause_args name, like send_getStatus.
     */
    public void send_pause() throws g_2 {
        this.outputProtocol.G(new h_2("pause", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("pause_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * A SimplePlayerException found in field 1 is thrown only after the whole body has been read,
     * and u() and p() have been called.
     */
    public void recv_pause() throws SimplePlayerException, g_2 {
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "pause failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(e != null) {
                        throw e;
                    }

                    return;
                }

                switch(field.b) {
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                }

                iprot.g();
            }
        }
    }

    /**
     * Request with no arguments carrying the play_args name.
     */
    public void send_play() throws g_2 {
        this.outputProtocol.G(new h_2("play", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("play_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Same reply handling as recv_pause.
     */
    public void recv_play() throws SimplePlayerException, g_2 {
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "play failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(e != null) {
                        throw e;
                    }

                    return;
                }

                switch(field.b) {
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                }

                iprot.g();
            }
        }
    }

    /**
     * Request with no arguments carrying the stop_args name.
     */
    public void send_stop() throws g_2 {
        this.outputProtocol.G(new h_2("stop", (byte) 1, ++this.sequenceId));
        CommonUtils.writeStringAndFlush("stop_args", this.outputProtocol);
        this.outputProtocol.H();
        this.outputProtocol.a.c();
    }

    /**
     * Same reply handling as recv_pause; an empty body means the stop succeeded.
     */
    public void recv_stop() throws SimplePlayerException, g_2 {
        SimplePlayerException e = null;
        j.a.a.l.h_2 msg = this.inputProtocol.o();
        if(msg.b == 3) {
            j.a.a.c_2 x = c_2.a(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } else if(msg.c != this.sequenceId) {
            throw new c_2(4, "stop failed: out of sequence response");
        } else {
            j.a.a.l.i_2 iprot = this.inputProtocol;
            iprot.t();

            while(true) {
                j.a.a.l.d_2 field = iprot.f();
                if(field.a == 0) {
                    iprot.u();
                    this.inputProtocol.p();
                    if(e != null) {
                        throw e;
                    }

                    return;
                }

                switch(field.b) {
                    case 1:
                        if(field.a == 12) {
                            e = new SimplePlayerException();
                            e.read(iprot);
                        } else {
                            l_2.b(iprot, field.a, 2147483647);
                        }
                        break;
                    default:
                        l_2.b(iprot, field.a, 2147483647);
                }

                iprot.g();
            }
        }
    }
}
