/*
 * Wraps a base transport and runs a one-time HTTP/1.0-style header handshake on it before any
 * payload moves. On the client side, openConnection sends a "POST /cymeren" request with device,
 * service, protocol and connection headers, then reads the status line and headers; any status
 * other than 200 becomes a WptException through createErrorForResponseCode. On the server side, it
 * reads the request, validates and authorizes the headers, checks that the service is registered
 * on the local device, and sends its status line on the first write or flush through
 * writeResponseHeaders. Outgoing bytes are gathered in a 1470-byte buffer under lock, and each
 * read first consumes any pending response headers. An associated transport, opened from a named
 * external channel, is opened and closed along with this one.
 */
package app.cache.transport;

import app.error.WptException;
import app.platform.PlatformManager;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.transport.connect.ConnectionManager;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import shared.util.CompareUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Its state is public and mutable. The handshake flags headersPending and pendingRead start true
 * and are cleared once, and open is set only after this side's part of the handshake succeeds.
 */
public class CymeRenTransport extends DelegatingStream {
   public boolean client;
   /**
    * Stays true until writeResponseHeaders has made its single pass. It is set back to true when
    * the server reply fails with an f_2 whose a is 0 or 1, so a later call tries again.
    */
   public boolean headersPending;
   /**
    * Stays true until the incoming headers are consumed. The server clears it after reading the
    * request, and handleResponseHeaders clears it on its first call.
    */
   public boolean pendingRead;
   /**
    * Sent by the client in the channel header. The server takes this value from that header only
    * in unsecure mode.
    */
   public String channel;
   /**
    * Sent by the client in the associated-transport id header. The server overwrites it with the
    * value it receives there.
    */
   public String channelName;
   /**
    * On the client, this holds the parsed response headers. On the server, it holds the extra
    * headers written into the reply, which is only the associated-transport port.
    */
   public Map<String, String> headers;
   public String localPubKey;
   public String remotePubKey;
   public StringBuilder requestHeaders;
   /**
    * Set only after the handshake for this side completes. i() combines it with the delegate's own
    * i().
    */
   public AtomicBoolean open;
   /**
    * Starts at -1 for unknown. The server replies with 200 if nothing else has been set by the
    * time writeResponseHeaders runs.
    */
   public int responseCode;
   public ServiceDescription serviceDescription;
   public Device targetDevice;
   public Device device;
   public String clientAppId;
   public boolean unsecure;
   /**
    * Holds outgoing bytes that have not yet reached the delegate. The first bufferLength bytes are
    * valid, with a capacity of 1470.
    */
   public byte[] buffer;
   public int bufferLength;
   /**
    * A random decimal from 0 to 8191 (for example "4711"). The server replaces it with the id the
    * client sent.
    */
   public String connectionId;
   public String serviceHash;
   public int connectionVersion;
   public String connectionMetadata;
   public String accountHint;
   public String platformDeviceType;
   public ChannelHandle channelHandle;
   public PacketHandler packetHandler;
   /**
    * A value of -1 means no server read timeout header is sent.
    */
   public int readTimeout;
   public static Random RANDOM = new Random();
   /**
    * Guards buffer and bufferLength against concurrent n and flushBuffer calls.
    */
   public final Object lock;
   public boolean directAppConn;
   public String appConnInfo;
   /**
    * Opened after the client handshake, closed in a(), and created by the server when the request
    * names an external channel.
    */
   public j.a.a.n.e_2 associatedTransport;
   /**
    * Holds the value returned by the most recent validateHeaders call. validateHeaders returns it
    * again on a later unsecure call that already has a token.
    */
   public int validationResult;
   public Device assembledDevice;
   /**
    * Created by ChannelFactory.createSession for secure transports. It is replaced by the new
    * token on a successful server-side authorization.
    */
   public Object authToken;
   /**
    * Created lazily by getProtocolTransport, or on the server from the requested protocol header.
    */
   public j.a.a.l.i_2 protocolTransport;
   public String protocol;

   /**
    * Null serviceDescription and device arguments are replaced with empty objects, so later code
    * can dereference them without null checks. clientAppId is filled from the platform only on the
    * client; on the server it comes from the request.
    */
   public CymeRenTransport(j.a.a.n.e_2 delegate, String channelName, ServiceDescription serviceDescription, Device device, Device targetDevice, boolean client, ChannelHandle channelHandle, PacketHandler packetHandler, String channel, String protocol, boolean unsecure, String serviceHash, int connectionVersion, String connectionMetadata, String accountHint, String platformDeviceType) {
      super(delegate);
      this.open = new AtomicBoolean();
      this.readTimeout = -1;
      this.lock = new Object();
      this.channelName = channelName;
      this.serviceDescription = serviceDescription;
      if (serviceDescription == null) {
         // Default description with null sid and a version of -1. writeRequestHeaders sends that
         // version as "-1" unless it is later changed.
         this.serviceDescription = new ServiceDescription(null, null, 0, 0, 0, (short)-1);
      }

      this.protocol = protocol;
      this.protocolTransport = null;
      this.device = device;
      if (device == null) {
         this.device = new Device();
      }

      if (client) {
         this.clientAppId = PlatformManager.getInstance().getAppPackage();
      }

      this.targetDevice = targetDevice;
      this.delegate = delegate;
      this.client = client;
      this.channelHandle = channelHandle;
      this.packetHandler = packetHandler;
      this.channel = channel;
      this.pendingRead = true;
      this.headersPending = true;
      this.headers = null;
      this.requestHeaders = null;
      this.open.set(false);
      this.responseCode = -1;
      this.unsecure = unsecure;
      this.buffer = new byte[1470];
      this.bufferLength = 0;
      // nextInt(8192) yields 0 to 8191, so the id is at most four decimal digits.
      this.connectionId = Integer.toString(RANDOM.nextInt(8192));
      this.serviceHash = serviceHash;
      this.connectionVersion = connectionVersion;
      this.connectionMetadata = connectionMetadata;
      this.accountHint = accountHint;
      this.platformDeviceType = platformDeviceType;
      this.validationResult = 0;
      this.assembledDevice = null;
      // A session token is requested only for secure transports when a ChannelFactory component
      // exists. A failure is logged and leaves authToken null, so the handshake goes ahead without
      // extra auth headers.
      if (!unsecure && PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
         ChannelFactory channelFactory = PlatformManager.getInstance().getComponent(ChannelFactory.class);

         try {
            // Passes this.serviceDescription rather than the argument, so a null argument reaches
            // createSession as the empty default.
            this.authToken = channelFactory.createSession(targetDevice, this.serviceDescription, delegate);
         } catch (j.a.a.n.f_2 e) {
            WhisperLogger.error("TCymeRenTransport", "Error getting authToken", e);
         }
      }

      boolean logToken = this.authToken != null;
      WhisperLogger.debug("TCymeRenTransport", (new StringBuilder()).append("Created TCymeRenTransport.  Token?").append(Boolean.toString(logToken)).toString(), null);
   }

   /**
    * A null protocol or "bp" selects a b_2 built with the flags false and true. Any other name is
    * passed to CymeRenUtil.createProtocol. The same null-or-"bp" rule decides whether
    * writeRequestHeaders sends the protocol header.
    */
   public final j.a.a.l.i_2 createProtocolTransport(j.a.a.n.e_2 base) {
      j.a.a.l.i_2 mt;
      if (this.protocol != null && !"bp".equals(this.protocol)) {
         mt = CymeRenUtil.createProtocol(this.protocol, base);
      } else {
         mt = new j.a.a.l.b_2(base, false, true);
      }

      return mt;
   }

   /**
    * Built at most once. It wraps this transport itself, so its traffic passes through the header
    * handshake and write buffering here.
    */
   public j.a.a.l.i_2 getProtocolTransport() {
      if (this.protocolTransport == null) {
         this.protocolTransport = this.createProtocolTransport(this);
      }

      return this.protocolTransport;
   }

   /**
    * Does nothing unless i() is true. Once entered, buffered data is flushed through c() with
    * errors only logged, and the finally block calls a() on the associated transport and the
    * delegate even when the flush fails.
    */
   @Override
   public void a() {
      if (this.i()) {
         try {
            this.c();
         } catch (j.a.a.n.f_2 e) {
            WhisperLogger.error("TCymeRenTransport", "Exception when flushing", e);
         } finally {
            if (this.associatedTransport != null) {
               this.associatedTransport.a();
            }

            this.delegate.a();
         }

         String tid = null;
         if (this.targetDevice != null) {
            tid = this.targetDevice.uuid;
         }

         WhisperLogger.info("TCymeRenTransport", String.format("Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s", this.serviceDescription.sid, tid, this.client, this.connectionId, this.channel), null);
      }

   }

   /**
    * Writing before the transport is open is only logged, not refused. When writeResponseHeaders
    * returns false, the data is dropped without an error.
    */
   @Override
   public void n(byte[] data, int off, int len) throws j.a.a.n.f_2 {
      if (!this.i()) {
         WhisperLogger.info("TCymeRenTransport", "Transport not open, and writing", null);
      }

      if (this.writeResponseHeaders()) {
         synchronized(this.lock) {
            // A chunk larger than the buffer goes straight to the delegate. The buffered bytes are
            // flushed first so output keeps its order.
            if (len > 1470) {
               this.flushBuffer();
               this.delegate.n(data, off, len);
               return;
            }

            // Flushes first when the chunk would overflow the buffer. For example, with 1000 bytes
            // buffered, a 600-byte write gives 1600 > 1470, so the 1000 bytes go out and the 600
            // bytes start a fresh buffer.
            if (this.bufferLength + len > 1470) {
               this.flushBuffer();
            }

            System.arraycopy(data, off, this.buffer, this.bufferLength, len);
            this.bufferLength += len;
         }

      }
   }

   /**
    * Passes the valid bytes to the delegate and starts over with a new empty array. With nothing
    * buffered it makes no delegate call.
    */
   public final void flushBuffer() throws j.a.a.n.f_2 {
      synchronized(this.lock) {
         if (this.bufferLength > 0) {
            this.delegate.n(this.buffer, 0, this.bufferLength);
            this.buffer = new byte[1470];
            this.bufferLength = 0;
         }
      }
   }

   @Override
   public void c() throws j.a.a.n.f_2 {
      // The order matters here: the server status line must reach the delegate before any buffered
      // payload, and the delegate's own c() runs only when its i() reports true.
      if (this.writeResponseHeaders()) {
         this.flushBuffer();
         if (this.delegate.i()) {
            try {
               this.delegate.c();
            } catch (Exception e) {
               // flush failures of the delegate are ignored
            }
         }

      }
   }

   @Override
   public String g() {
      return this.delegate.g();
   }

   @Override
   public boolean i() {
      // True only when this side's handshake has finished and the delegate's i() is also true.
      return this.open.get() && this.delegate.i();
   }

   @Override
   public void j() throws j.a.a.n.f_2 {
      this.openConnection();
   }

   /**
    * Every read first runs handleResponseHeaders, which throws f_2(1) if the transport is not
    * open. On a client's first read, it also consumes the response headers.
    */
   @Override
   public int k(byte[] buf, int off, int len) throws j.a.a.n.f_2 {
      this.handleResponseHeaders();
      return this.delegate.k(buf, off, len);
   }

   @Override
   public int l(byte[] buf, int off, int len) throws j.a.a.n.f_2 {
      this.handleResponseHeaders();
      return this.delegate.l(buf, off, len);
   }

   /**
    * Opens the delegate if needed, and is a no-op if this transport is already open. The client
    * writes its request and the server reads and answers the incoming one. The client response is
    * read only after open is set, because handleResponseHeaders requires i() to be true.
    */
   public void openConnection() throws j.a.a.n.f_2 {
      if (!this.delegate.i()) {
         this.delegate.j();
      }

      if (this.open.get()) {
         return;
      }

      if (this.client) {
         try {
            this.writeRequestHeaders();
         } catch (UnsupportedEncodingException e) {
            throw new j.a.a.n.f_2(e);
         } catch (WptException e) {
            throw e;
         } catch (j.a.a.g_2 e) {
            WhisperLogger.warn("TCymeRenTransport", "Open Failure", e);
            throw new j.a.a.n.f_2(e);
         }
      } else {
         try {
            this.handleIncomingRequest();
         } catch (WptException e) {
            throw e;
         } catch (j.a.a.g_2 e) {
            WhisperLogger.error("TCymeRenTransport", "Server open error", e);
            throw new j.a.a.n.f_2(e);
         }
      }

      // Must come before handleResponseHeaders; otherwise its i() check would fail with f_2(1).
      this.open.set(true);
      if (this.client) {
         this.handleResponseHeaders();
         if (this.associatedTransport != null) {
            this.associatedTransport.j();
         }
      }

      // The packet handler is notified last, after both the handshake and any associated transport
      // have been opened.
      if (this.packetHandler != null) {
         this.packetHandler.onOpen(this.delegate);
      }
   }

   /**
    * Effective once, because pendingRead is cleared on the first call. On the server, that first
    * call only clears the flag. On the client, it parses the status line, fails on any status
    * except 200, and may open an associated transport.
    */
   public final void handleResponseHeaders() throws j.a.a.n.f_2 {
      if (!this.i()) {
         throw new j.a.a.n.f_2(1);
      } else {
         if (this.pendingRead) {
            this.pendingRead = false;
            if (this.client) {
               this.headers = new HashMap<>();

               String resp;
               try {
                  resp = this.readResponseHeaders();
               } catch (HeaderReadException e) {
                  // HeaderReadException carries the first byte received, which is logged to help
                  // diagnose a reply that is not HTTP.
                  WhisperLogger.error("TCymeRenTransport", (new StringBuilder()).append("Failed reading response header in HTTP. First byte: ").append(e.firstByte).toString(), null);
                  throw new j.a.a.n.f_2(e);
               } catch (WptException e) {
                  throw e;
               } catch (j.a.a.n.f_2 e) {
                  throw e;
               } catch (j.a.a.g_2 e) {
                  throw new j.a.a.n.f_2(e);
               }

               // Stays 400 when the status line does not start with "HTTP/", has no space after
               // the version, or its code fails to parse. createErrorForResponseCode maps 400 to
               // error 650.
               int respCode = 400;
               if (resp.startsWith("HTTP/")) {
                  // Finds the space after the version. For "HTTP/1.0 200 OK\r\n", space is 8, beg
                  // is 9, the scan stops at index 12, and "200" is parsed.
                  int space = resp.indexOf(32, 5);
                  if (space != -1) {
                     int beg = space + 1;
                     int end = beg;

                     // Makes one pass in every case. It scans the code token up to a space, CR or
                     // LF, parses it, then reaches the header parsing; a parse error breaks out
                     // before any headers are read.
                     while (true) {
                        if (end < resp.length()) {
                           char c = resp.charAt(end);
                           if (c != ' ' && c != '\r' && c != '\n') {
                              ++end;
                              continue;
                           }

                           try {
                              int parsed = Integer.parseInt(resp.substring(beg, end));
                              if (parsed == -1) {
                                 WhisperLogger.error("TCymeRenTransport", "Invalid response code in response header.", null);
                              } else {
                                 respCode = parsed;
                              }
                           } catch (NumberFormatException e) {
                              WhisperLogger.error("TCymeRenTransport", (new StringBuilder()).append("Failed to parse int!! :").append(resp.substring(beg, end)).toString(), null);
                              break;
                           }
                        }

                        // Headers start after the first CRLF following the status code. A reply
                        // without any CRLF is rejected with WptException 604.
                        int lineEnd = resp.indexOf("\r\n", space);
                        if (lineEnd == -1) {
                           throw new WptException(604, "Invalid header format.");
                        }

                        lineEnd += 2;
                        this.parseHeaders(this.headers, lineEnd, resp);
                        break;
                     }
                  }
               }

               this.responseCode = respCode;
               WhisperLogger.debug("TCymeRenTransport", (new StringBuilder()).append("First read of Client. Resp=").append(this.responseCode).append(", remote?").append(this.delegate instanceof j.a.a.n.d_2).toString(), null);
               // Only 200 continues. Every other code becomes a WptException through
               // createErrorForResponseCode, after responseCode and headers have been stored.
               switch(this.responseCode) {
               case 200:
                  if (this.channelName != null) {
                     // A non-empty associated-transport port header, as set by the server in
                     // handleIncomingRequest, makes the client open the matching external channel.
                     // It uses the route looked up from that port, with both timeouts set to 0.
                     String assocTransportPort = this.headers.get("x-amzn-assoc-trans-port");
                     if (!CompareUtils.isEmpty(assocTransportPort)) {
                        ConnectableTransport associatedTransportFactory = PlatformManager.getInstance().getExternalChannel(this.channelName);
                        if (associatedTransportFactory == null) {
                           throw new j.a.a.n.f_2("Could not find factory for channel :" + this.channelName);
                        }

                        Route route = associatedTransportFactory.lookup(assocTransportPort);
                        WhisperLogger.debug("TTransportManager", "Route obtained from channel :" + this.channelName + " is :" + route, null);
                        TransportConfig.Builder configBuilder = new TransportConfig.Builder();
                        configBuilder.route = route;
                        configBuilder.connectTimeout = 0;
                        configBuilder.readTimeout = 0;
                        this.associatedTransport = associatedTransportFactory.openChannel(configBuilder.build());
                        if (this.associatedTransport == null) {
                           throw new j.a.a.n.f_2("Could not create transport for channel :" + this.channelName);
                        }

                        WhisperLogger.info("TCymeRenTransport", (new StringBuilder()).append("Response associated transport info :").append(assocTransportPort).append(". Associated transport :").append(this.associatedTransport).toString(), null);
                     }
                  }

                  // The app connection info header is read only when this client asked for a
                  // direct app connection.
                  if (this.directAppConn) {
                     String appConnInfo = this.headers.get("x-amzn-app-conn-info");
                     if (!CompareUtils.isEmpty(appConnInfo)) {
                        this.appConnInfo = appConnInfo;
                        WhisperLogger.info("TCymeRenTransport", (new StringBuilder()).append("Response got for the direct application connection: ").append(this.appConnInfo).toString(), null);
                     }
                  }
                  break;
               default:
                  throw createErrorForResponseCode(this.responseCode);
               }

            }
         }
      }
   }

   /**
    * Maps an HTTP status code from the server to a WptException code. For example, 503 gives 1002.
    * Both 506 and 507 give 1013, and any unlisted code, including 200, gives -1.
    */
   public static WptException createErrorForResponseCode(int responseCode) {
      int errorCode;
      String errorDescription;
      if (responseCode == 400) {
         errorCode = 650;
         errorDescription = "Sever unable to parse connection request";
      } else if (responseCode == 501) {
         errorCode = 605;
         errorDescription = "Server unable to use specified connection protocols";
      } else if (responseCode == 503) {
         errorCode = 1002;
         errorDescription = "Server busy. Doesn't accept new connections";
      } else if (responseCode == 504) {
         errorCode = 1001;
         errorDescription = "WP Core busy. Doesn't accept new connections";
      } else if (responseCode == 404) {
         errorCode = 1003;
         errorDescription = "Remote service can't be found or started.";
      } else if (responseCode == 500) {
         errorCode = 1004;
         errorDescription = "Remote service internal error";
      } else if (responseCode == 401) {
         errorCode = 1005;
         errorDescription = "Remote device authentication error";
      } else if (responseCode == 505) {
         errorCode = 1008;
         errorDescription = "Caller device can't be found on remote device";
      } else if (responseCode != 506 && responseCode != 507) {
         errorCode = -1;
         errorDescription = "Unknown error returned from server";
      } else {
         errorCode = 1013;
         errorDescription = "Failed to get direct application connection";
      }

      return new WptException(errorCode, errorDescription);
   }

   /**
    * Handles the server side of the handshake. It reads the request, parses and authorizes the
    * headers, checks the service, optionally opens an associated transport and a protocol, and
    * stores the peer's identity. Each rejection sets responseCode and sends the reply before
    * throwing, so the client sees the matching status.
    */
   public void handleIncomingRequest() throws j.a.a.g_2 {
      HashMap<String, String> headers = new HashMap<>(10);
      String requestHeaders;

      try {
         requestHeaders = this.readRequestHeaders();
         this.pendingRead = false;
      } catch (HeaderReadException e) {
         // An unreadable request gets a 400 reply before the failure is rethrown.
         this.responseCode = 400;
         this.writeResponseHeaders();
         throw new j.a.a.n.f_2(e);
      } catch (j.a.a.n.f_2 e) {
         // An f_2 whose a is 5 is reported as WptException 699. Any other f_2 is wrapped.
         if (e.a == 5) {
            throw new WptException(699, "Remote side has terminated connection prematurely");
         }

         throw new j.a.a.n.f_2(e);
      } catch (j.a.a.g_2 e) {
         throw new j.a.a.n.f_2(e);
      }

      // If the request line is missing, every field below stays null and the request ends in the
      // 400 / WptException 650 branch at the bottom.
      int begin = requestHeaders.indexOf("POST /cymeren ");
      String sid = null;
      String deviceName = null;
      String deviceUUID = null;
      String deviceType = null;
      String deviceVersion = null;
      String channel = null;
      String localPubKey = null;
      String remotePubKey = null;
      String channelName = null;
      String protocol = null;
      String directAppConnStr = null;
      if (begin != -1) {
         begin += "POST /cymeren ".length();
         if (begin != -1) {
            int end = requestHeaders.indexOf("\r\n", begin);
            if (end == -1) {
               throw new WptException(604, "Invalid header format.");
            }

            // Header parsing starts right after the CRLF that ends the request line.
            end += 2;
            this.parseHeaders(headers, end, requestHeaders);
            // Takes the client's connection id, or null if the header is absent, so logs on both
            // sides share the same id.
            this.connectionId = headers.get("x-amzn-connection-id");
            WhisperLogger.info("TCymeRenTransport", String.format("Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s", headers.get("x-amzn-dev-uuid"), headers.get("x-amzn-svc-uuid"), this.connectionId, headers.get("x-amzn-channel")), null);

            try {
               // Reply-once applies here: when validateHeaders has already sent 401 or 505, this
               // 401 is not written again. It goes out only for failures that did not reply, such
               // as a missing service id.
               this.validationResult = this.validateHeaders(headers);
            } catch (Exception e) {
               WhisperLogger.warn("TCymeRenTransport", "Exception validating headers:", e);
               this.responseCode = 401;
               this.writeResponseHeaders();
               throw e;
            }

            sid = headers.get("x-amzn-svc-uuid");
            deviceName = headers.get("x-amzn-dev-name");
            deviceUUID = headers.get("x-amzn-dev-uuid");
            deviceType = headers.get("x-amzn-dev-type");
            deviceVersion = headers.get("x-amzn-dev-version");
            this.clientAppId = headers.get("x-amzn-cli-app-id");
            channelName = headers.get("x-amzn-channel");
            localPubKey = headers.get("x-amzn-loc-pub-key");
            remotePubKey = headers.get("x-amzn-rem-pub-key");
            protocol = headers.get("x-amzn-protocol");
            channel = headers.get("x-amzn-assoc-trans-id");
            this.serviceHash = headers.get("x-amzn-svc-hash");
            this.connectionMetadata = headers.get("x-amzn-connection-metadata");
            this.accountHint = headers.get("x-amzn-account-hint");
            this.platformDeviceType = headers.get("x-amzn-amzn-dev-type");
            directAppConnStr = headers.get("x-amzn-app-conn");
            String connectionInfoVersionStr = headers.get("x-amzn-connection-version");
            String serverReadTimeoutStr = headers.get("x-amzn-ser-read-timeout");
            // A connection version that is not a number discards the four values tied to it.
            // connectionVersion keeps the value passed to the constructor.
            if (connectionInfoVersionStr != null) {
               try {
                  this.connectionVersion = Integer.valueOf(connectionInfoVersionStr);
               } catch (NumberFormatException e) {
                  WhisperLogger.error("TCymeRenTransport", (new StringBuilder()).append("Could not parse Connection Info Version. Info from this connection will not be used :").append(e.getMessage()).toString(), null);
                  this.serviceHash = null;
                  this.connectionMetadata = null;
                  this.accountHint = null;
                  this.platformDeviceType = null;
               }
            }

            // Applied only on the server, only for values other than -1, and only when the
            // delegate is a d_2. The value is stored in its f field and passed to setSoTimeout on
            // its c. A failure there is only printed.
            if (serverReadTimeoutStr != null) {
               try {
                  int serverReadTimeout = Integer.valueOf(serverReadTimeoutStr);
                  if (!this.client && serverReadTimeout != -1 && this.delegate instanceof j.a.a.n.d_2) {
                     WhisperLogger.info("TCymeRenTransport", (new StringBuilder()).append("Setting the read timeout on server: ").append(serverReadTimeout).toString(), null);
                     j.a.a.n.d_2 socketTransport = (j.a.a.n.d_2)this.delegate;
                     socketTransport.f = serverReadTimeout;
                     try {
                        socketTransport.c.setSoTimeout(serverReadTimeout);
                     } catch (SocketException e) {
                        e.printStackTrace();
                     }
                  }
               } catch (NumberFormatException e) {
                  WhisperLogger.warn("TCymeRenTransport", "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr, null);
               }
            }
         }
      }

      // A request is accepted only if it carries the service id, device name, device UUID and
      // device type headers. Otherwise it gets 400 and WptException 650.
      if (sid != null && deviceName != null && deviceUUID != null && deviceType != null) {
         WhisperLogger.info("TCymeRenTransport", (new StringBuilder()).append("Connection accepted for: sid: ").append(sid).append(" UUID: ").append(deviceUUID).append(" APPID: ").append(this.clientAppId).append(" Device Type: ").append(deviceType).append(" Connection Id: ").append(this.connectionId).append(" Channel: ").append(channelName).toString(), null);
         int result = 200;
         // The channel handle may veto the peer. Any result other than 200 leads to a 400 reply.
         if (this.channelHandle != null) {
            result = this.channelHandle.validateConnection(sid, deviceUUID, deviceName, deviceType);
         }

         // verifyService runs only for connections that pass the veto. Its failure becomes a 401
         // reply.
         if (result == 200) {
            try {
               this.verifyService(sid);
            } catch (Exception e) {
               this.responseCode = 401;
               this.writeResponseHeaders();
               throw e;
            }
         }

         if (result != 200) {
            this.responseCode = 400;
            this.writeResponseHeaders();
            throw new j.a.a.n.f_2(String.format("Request failed: %d for Connection Id: %s", result, this.connectionId));
         }

         this.responseCode = 200;
         this.serviceDescription.sid = sid;
         this.device.uuid = deviceUUID;
         this.device.name = deviceName;
         // Device type and version headers are parsed as decimal integers.
         this.device.setType(Integer.parseInt(deviceType));
         if (deviceVersion != null) {
            this.device.setVersion(Integer.parseInt(deviceVersion));
         }

         // The local channel holds the associated-transport id header, not the channel header. It
         // becomes this side's channelName, reversing how the client sent the two fields.
         this.channelName = channel;
         if (channel != null) {
            // Opens the named external channel and serializes the new transport into a port
            // string. That string goes back in the reply headers, where the client reads it in
            // handleResponseHeaders.
            ConnectableTransport associatedTransportFactory = PlatformManager.getInstance().getExternalChannel(channel);
            if (associatedTransportFactory == null) {
               throw new j.a.a.n.f_2("Could not find factory for channel :" + channel);
            }

            TransportConfig.Builder configBuilder = new TransportConfig.Builder();
            configBuilder.connectTimeout = 0;
            configBuilder.readTimeout = 0;
            j.a.a.n.e_2 transport = associatedTransportFactory.openChannel(configBuilder.build());
            if (transport == null) {
               throw new j.a.a.n.f_2("Could not create transport for channel :" + channel);
            }

            transport.j();
            String assocPort = associatedTransportFactory.serialize(transport);
            if (assocPort == null) {
               throw new j.a.a.n.f_2("Could not create connection info for channel :" + channel);
            }

            this.associatedTransport = transport;
            WhisperLogger.info("TCymeRenTransport", (new StringBuilder()).append("Associated transport requested :").append(channel).append(". Associated transport :").append(this.associatedTransport).append(": string :").append(assocPort).toString(), null);
            if (!CompareUtils.isEmpty(assocPort)) {
               // On the server, headers is null from the constructor, so the map is created only
               // when there is a port to return.
               if (this.headers == null) {
                  this.headers = new HashMap<>(1);
               }

               this.headers.put("x-amzn-assoc-trans-port", assocPort);
            }
         }

         // An unknown protocol gets a 501 reply. The client maps 501 to WptException 605, the same
         // code thrown here.
         if (protocol != null) {
            this.protocol = protocol;
            this.protocolTransport = CymeRenUtil.createProtocol(protocol, this);
            if (this.protocolTransport == null) {
               this.responseCode = 501;
               this.writeResponseHeaders();
               throw new WptException(605, (new StringBuilder()).append("Unsupported Protocol: ").append(this.protocol).toString());
            }
         }

         // The channel and public keys from the client are adopted only in unsecure mode, and the
         // keys only when both are non-empty.
         if (this.unsecure) {
            if (!CompareUtils.isEmpty(channelName)) {
               this.channel = channelName;
            }

            if (!CompareUtils.isEmpty(localPubKey) && !CompareUtils.isEmpty(remotePubKey)) {
               this.localPubKey = localPubKey;
               this.remotePubKey = remotePubKey;
            }
         }

         if (directAppConnStr != null) {
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other value,
            // such as "yes", turns the flag off.
            this.directAppConn = Boolean.parseBoolean(directAppConnStr);
         }

      } else {
         this.responseCode = 400;
         this.writeResponseHeaders();
         throw new WptException(650, String.format("Bad request for Connection Id: %s", this.connectionId));
      }
   }

   /**
    * Requires the service id header (602) and the device UUID header (603). A version header, if
    * present, must parse as a short, so "70000" fails with 601. Without a ChannelFactory component
    * the result is 0; otherwise the request is authorized, and 0 is returned on success.
    */
   public int validateHeaders(HashMap<String, String> headers) throws j.a.a.g_2 {
      String sid = headers.get("x-amzn-svc-uuid");
      if (sid == null) {
         throw new WptException(602, "Invalid ServiceID in header");
      } else {
         String uuid = headers.get("x-amzn-dev-uuid");
         if (uuid == null) {
            throw new WptException(603, "Invalid Device UUID in header");
         } else {
            if (headers.containsKey("x-amzn-svc-version")) {
               try {
                  Short.valueOf(headers.get("x-amzn-svc-version"));
               } catch (NumberFormatException e) {
                  throw new WptException(601, "Invalid version in header");
               }
            }

            String channel = headers.get("x-amzn-channel");
            // A non-empty channel header is adopted only in unsecure mode. The adopted value is
            // then passed to authorize.
            if (!CompareUtils.isEmpty(channel) && this.unsecure) {
               this.channel = channel;
            }

            WhisperLogger.debug("TCymeRenTransport", (new StringBuilder()).append("validateHeaders channel:").append(this.channel).append(";delegate:").append(this.delegate).toString(), null);
            if (PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
               // An unsecure transport that already holds a token skips re-authorization and
               // returns the previous validationResult.
               if (this.authToken != null && this.unsecure) {
                  return this.validationResult;
               }

               ChannelFactory channelFactory = PlatformManager.getInstance().getComponent(ChannelFactory.class);
               // When buildProperties returns null, the existing authToken is checked instead.
               Object newToken = channelFactory.buildProperties(headers);
               Authorization.AuthorizationData resultData = channelFactory.authorize(this.delegate, newToken != null ? newToken : this.authToken, this.channel, headers);
               WhisperLogger.Metrics.LogEvent metricEvent = WhisperLogger.Metrics.LogEvent.COUNTER;
               // A null result throws without replying. handleIncomingRequest then catches it and
               // sends 401.
               if (resultData == null) {
                  WhisperLogger.logMetric(null, "TOKEN_VALIDATION_RESULT_NULL", metricEvent, 1.0D);
                  WhisperLogger.warn("TCymeRenTransport", "checkToken returned null result. Responding back with UNAUTHORIZED failure.", null);
                  throw new TransportMessageException("checkToken returns null result");
               } else {
                  Authorization.AuthorizationResult result = resultData.result;
                  int responseCode = 401;
                  boolean respond = false;
                  // A successful result keeps any new token and returns 0.
                  if (Authorization.AuthorizationResult.SUCCESS.equals(result)) {
                     if (newToken != null) {
                        this.authToken = newToken;
                     }

                     return 0;
                  } else {
                     // Each of these listed failures sends its reply here: 401, or 505 for an
                     // unknown device. Any other non-success result only logs a metric and throws,
                     // leaving the 401 reply to handleIncomingRequest.
                     if (Authorization.AuthorizationResult.INVALID_AUTHORIZATION_RECORD.equals(result)) {
                        WhisperLogger.warn("TCymeRenTransport", "Request used invalid token. Responding back with UNAUTHORIZED failure.", null);
                        respond = true;
                     } else if (Authorization.AuthorizationResult.NO_AUTHORIZATION_RECORD.equals(result)) {
                        WhisperLogger.warn("TCymeRenTransport", "Request expected local device to have a record, it did not. Responding back with UNAUTHORIZED failure.", null);
                        respond = true;
                     } else if (Authorization.AuthorizationResult.NOT_AUTHORIZED.equals(result)) {
                        WhisperLogger.warn("TCymeRenTransport", "Requesting device access level too low. Responding back with UNAUTHORIZED failure.", null);
                        respond = true;
                     } else if (Authorization.AuthorizationResult.INVALID_NONCE.equals(result)) {
                        WhisperLogger.warn("TCymeRenTransport", "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.", null);
                        respond = true;
                     } else if (Authorization.AuthorizationResult.UNKNOWN_DEVICE.equals(result)) {
                        WhisperLogger.warn("TCymeRenTransport", "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.", null);
                        responseCode = 505;
                        respond = true;
                     }

                     WhisperLogger.logMetric(null, "TOKEN_VALIDATION_RESULT_" + result, metricEvent, 1.0D);
                  }

                  if (respond) {
                     this.responseCode = responseCode;
                     this.writeResponseHeaders();
                  }

                  throw new TransportMessageException("Token invalid, error: " + result);
               }
            } else {
               return 0;
            }
         }
      }
   }

   /**
    * Refuses the service when CymeRenUtil.isBasicMode reports true for its security value. The
    * client checks its own target description, and the server checks the registered description
    * that matched.
    */
   public final void checkServiceSecurity(ServiceDescription service) throws j.a.a.g_2 {
      if (CymeRenUtil.isBasicMode(service.security)) {
         throw new j.a.a.n.f_2((new StringBuilder()).append("Cannot allow service requiring encryption over unsecure port.  Service:").append(service.sid).toString());
      }
   }

   /**
    * Asks the registrar for the local device's services and checks the security of the first one
    * whose sid matches. The registrar connection is closed even when the lookup or check throws,
    * and a missing sid raises f_2.
    */
   public void verifyService(String sid) throws j.a.a.g_2 {
      boolean found = false;
      ConnectionManager<DeviceManager, DiscoveryServiceClient> connMan = CymeRenUtil.createRegistrarConnection();

      try {
         Iterator<ServiceDescription> iterator = connMan.connect().getServicesOfDevice(CymeRenUtil.getLocalDevice(false)).iterator();

         while(iterator.hasNext()) {
            ServiceDescription s = iterator.next();
            if (sid.equals(s.sid)) {
               this.checkServiceSecurity(s);
               found = true;
               break;
            }
         }
      } finally {
         if (connMan != null) {
            connMan.close();
         }

      }

      if (!found) {
         throw new j.a.a.n.f_2("Verification failed. Service not found:" + sid);
      }
   }

   /**
    * Builds the client request. The request line is followed by one "key:value" line per non-null
    * field and then a blank line, and the whole request is sent and flushed on the delegate in a
    * single write.
    */
   public void writeRequestHeaders() throws UnsupportedEncodingException, j.a.a.g_2 {
      this.requestHeaders = new StringBuilder();
      this.requestHeaders.append("POST /cymeren ");
      this.requestHeaders.append("HTTP/1.0");
      this.requestHeaders.append("\r\n");
      appendHeader(this.requestHeaders, "x-amzn-dev-uuid", this.device.uuid);
      appendHeader(this.requestHeaders, "x-amzn-dev-name", this.device.name);
      appendHeader(this.requestHeaders, "x-amzn-dev-type", String.valueOf(this.device.type));
      appendHeader(this.requestHeaders, "x-amzn-dev-version", String.valueOf(this.device.version));
      appendHeader(this.requestHeaders, "x-amzn-cli-app-id", this.clientAppId);
      appendHeader(this.requestHeaders, "x-amzn-svc-uuid", this.serviceDescription.sid);
      appendHeader(this.requestHeaders, "x-amzn-svc-version", Short.toString(this.serviceDescription.version));
      // Leaves out the protocol header for null or "bp". The server then creates no
      // protocolTransport itself, and getProtocolTransport falls back to b_2 on both sides.
      if (this.protocol != null && !"bp".equals(this.protocol)) {
         appendHeader(this.requestHeaders, "x-amzn-protocol", this.protocol);
      }

      // The factory's describe output for the token is appended as returned, so it must already be
      // in header-line form.
      if (this.authToken != null && PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
         ChannelFactory channelFactory = PlatformManager.getInstance().getComponent(ChannelFactory.class);
         String extraHeaders = channelFactory.describe(this.authToken);
         WhisperLogger.debug("TCymeRenTransport", "Extra Headers added", null);
         this.requestHeaders.append(extraHeaders);
      }

      if (!CompareUtils.isEmpty(this.localPubKey) && !CompareUtils.isEmpty(this.remotePubKey)) {
         appendHeader(this.requestHeaders, "x-amzn-loc-pub-key", this.localPubKey);
         appendHeader(this.requestHeaders, "x-amzn-rem-pub-key", this.remotePubKey);
      }

      // The channel goes in the channel header and channelName in the associated-transport id
      // header. The server reads these two back into its channelName and channel respectively.
      if (this.channel != null) {
         appendHeader(this.requestHeaders, "x-amzn-channel", this.channel);
      }

      if (this.channelName != null) {
         appendHeader(this.requestHeaders, "x-amzn-assoc-trans-id", this.channelName);
      }

      appendHeader(this.requestHeaders, "x-amzn-connection-id", this.connectionId);
      appendHeader(this.requestHeaders, "x-amzn-connection-version", String.valueOf(this.connectionVersion));
      appendHeader(this.requestHeaders, "x-amzn-connection-metadata", this.connectionMetadata);
      appendHeader(this.requestHeaders, "x-amzn-svc-hash", this.serviceHash);
      appendHeader(this.requestHeaders, "x-amzn-account-hint", this.accountHint);
      appendHeader(this.requestHeaders, "x-amzn-amzn-dev-type", this.platformDeviceType);
      if (this.directAppConn) {
         appendHeader(this.requestHeaders, "x-amzn-app-conn", (new Boolean(true)).toString());
      }

      // Asks the server to apply this read timeout to its socket. The server uses it only when its
      // delegate is a d_2.
      if (this.readTimeout != -1) {
         appendHeader(this.requestHeaders, "x-amzn-ser-read-timeout", Integer.toString(this.readTimeout));
      }

      String tid = null;
      if (this.targetDevice != null) {
         tid = this.targetDevice.uuid;
      }

      WhisperLogger.info("TCymeRenTransport", String.format("Initiating connection to Service: %s Connection Id: %s Channel: %s on Device: %s", this.serviceDescription.sid, this.connectionId, this.channel, tid), null);
      // The blank line ends the header block; the server's reader expects it there.
      this.requestHeaders.append("\r\n");
      // Checked before anything is written, so a refused service sends no bytes.
      this.checkServiceSecurity(this.serviceDescription);
      j.a.a.n.e_2 transport = this.delegate;
      // The handshake must run on the base layer. A nested CymeRenTransport would wrap these bytes
      // in its own handshake and buffering.
      if (transport instanceof CymeRenTransport) {
         throw new j.a.a.g_2("Must use base layer transport for reading and writing connection headers");
      }

      String output = this.requestHeaders.toString();
      try {
         // The 8192 limit counts characters, not UTF-8 bytes, so non-ASCII values can encode to
         // more bytes than that.
         if (output.length() > 8192) {
            throw new j.a.a.g_2("String write contains more than max chars. Size:" + output.length() + ". Max:" + 8192);
         }

         byte[] outputBytes = output.getBytes("UTF-8");
         transport.n(outputBytes, 0, outputBytes.length);
      } catch (UnsupportedEncodingException e) {
         throw new j.a.a.g_2("JVM does not support UTF-8");
      }

      // Flushes so the request reaches the server before the client blocks reading the response.
      this.delegate.c();
      WhisperLogger.debug("TCymeRenTransport", "headers written", null);
   }

   /**
    * Skips null values. A value containing CRLF is logged and dropped so it cannot add header
    * lines; for example, "a\r\nb" is not written. Lines are "key:value" with no space after the
    * colon.
    */
   public void appendHeader(StringBuilder requestHeaders, String key, String value) {
      if (value != null) {
         if (value.indexOf("\r\n") != -1) {
            WhisperLogger.error("TCymeRenTransport", "Attempted inserting invalid header (contains CRLF)- " + key + ":" + value, null);
         } else {
            requestHeaders.append(key);
            requestHeaders.append(":");
            requestHeaders.append(value);
            requestHeaders.append("\r\n");
         }
      }
   }

   public String readRequestHeaders() throws j.a.a.g_2 {
      if (this.delegate instanceof CymeRenTransport) {
         throw new j.a.a.g_2("Must use base layer transport for reading and writing connection headers");
      } else {
         return (new HttpRequestProtocol(this.delegate)).readMessage();
      }
   }

   /**
    * Synchronized and effective once. On the client it only clears the flag and returns true. On
    * the server it writes "HTTP/1.0 <code> OK" for 200, or "Fail" for any other code, then the
    * extra headers and a blank line, and flushes. For example, 401 gives "HTTP/1.0 401
    * Fail\r\n\r\n".
    */
   public synchronized boolean writeResponseHeaders() throws j.a.a.n.f_2 {
      if (this.headersPending) {
         this.headersPending = false;
         if (!this.client) {
            if (this.responseCode == -1) {
               this.responseCode = 200;
            }

            StringBuilder responseHeaders = (new StringBuilder(256)).append("HTTP/").append("1.0").append(' ').append(this.responseCode).append(' ').append(this.responseCode == 200 ? "OK" : "Fail").append('\r').append('\n');
            if (this.headers != null && this.headers.size() != 0) {
               Iterator<Map.Entry<String, String>> iterator = this.headers.entrySet().iterator();

               while(iterator.hasNext()) {
                  Map.Entry<String, String> kv = iterator.next();
                  responseHeaders.append(kv.getKey()).append(':').append(kv.getValue()).append('\r').append('\n');
               }
            }

            String headers = responseHeaders.append('\r').append('\n').toString();

            try {
               CymeRenUtil.createHeaderProtocol(this.delegate).I(headers);
               this.delegate.c();
            } catch (j.a.a.n.f_2 e) {
               // An f_2 whose a is 0 or 1 is logged and tolerated. The flag is reset so a later
               // call can retry, and false makes n and c skip their work.
               if (e.a != 0 && e.a != 1) {
                  throw e;
               }

               WhisperLogger.debug("TCymeRenTransport", "Unable to write accept message back to client. This is a normal condition if client sent a one-way communication and dropped the connection.", null);
               this.headersPending = true;
               return false;
            } catch (j.a.a.g_2 e) {
               throw new j.a.a.n.f_2(e);
            }
         }
      }

      return true;
   }

   public final String readResponseHeaders() throws j.a.a.g_2 {
      if (this.delegate instanceof CymeRenTransport) {
         throw new j.a.a.g_2("Must use base layer transport for reading and writing response headers");
      } else {
         return (new HttpResponseProtocol(this.delegate)).readMessage();
      }
   }

   // Header parser states: 0 before a key, 1 in a key, 2 before a value, 3 in a value, 4 waiting for the line end.
   public void parseHeaders(Map<String, String> headers, int end, String headerData) {
      // Scans from index end to the end of headerData. Spaces are skipped before a key and before
      // a value, the key runs to the first ':', and the value runs to '\r'. For "a: b\r\n", the
      // stored pair is "a" to "b". A repeated key keeps its last value, and a final value without
      // '\r' is not stored.
      String headerKey = null;
      int curstate = 0;
      int beg = 0;

      for(; end < headerData.length(); ++end) {
         char c = headerData.charAt(end);
         switch(curstate) {
         case 0:
            if (c != ' ') {
               beg = end;
               curstate = 1;
            }
            break;
         case 1:
            if (c == ':') {
               headerKey = headerData.substring(beg, end);
               beg = -1;
               curstate = 2;
            }
            break;
         // A CR right after the colon stores an empty value, so "a:\r\n" maps "a" to "".
         case 2:
            if (c == '\r') {
               headers.put(headerKey, "");
               curstate = 4;
            } else if (c != ' ') {
               beg = end;
               curstate = 3;
            }
            break;
         case 3:
            if (c == '\r') {
               headers.put(headerKey, headerData.substring(beg, end));
               curstate = 4;
            }
            break;
         case 4:
            // The next key can start only after a LF that directly follows a CR.
            if (c == '\n' && end > 0 && headerData.charAt(end - 1) == '\r') {
               curstate = 0;
               beg = -1;
            }
            break;
         }
      }

   }

   /**
    * Builds the peer device once and caches it, and throws if no UUID is known. The UUID, account
    * hint, name and version are always copied. Routes, type and the platform device type property
    * are added only when the peer sent a service hash; if it did not, the device carries just the
    * copied fields.
    */
   public Device assembleDevice() {
      if (this.assembledDevice == null) {
         String tuuid = this.device.uuid;
         if (tuuid == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
         }

         this.assembledDevice = new Device();
         this.assembledDevice.uuid = tuuid;
         this.assembledDevice.accountHint = this.accountHint;
         this.assembledDevice.name = this.device.name;
         this.assembledDevice.setVersion(this.device.version);
         if (CompareUtils.isEmpty(this.serviceHash)) {
            WhisperLogger.debug("TCymeRenTransport", "Connection from an older device. Cannot assemble device from header", null);
         } else {
            // Looks up the external channel by this.channel. When a route is created from the
            // connection metadata and the delegate, it is stored under that channel; otherwise the
            // routes map stays empty.
            ConnectableTransport externalChannel = PlatformManager.getInstance().getExternalChannel(this.channel);
            if (externalChannel != null) {
               Route r = externalChannel.createHandle(this.connectionMetadata, this.delegate);
               HashMap<String, Route> routes = new HashMap<>();
               if (r != null) {
                  routes.put(this.channel, r);
               }

               this.assembledDevice.routes = routes;
            }

            this.assembledDevice.setType(this.device.type);
            CymeRenUtil.setDeviceProperty(this.assembledDevice, "dev.amazon.device.type", this.platformDeviceType);
         }
      }

      return this.assembledDevice;
   }
}
