/*
 * Reads a whisperplay XML descriptor for one package and turns each service element into a
 * ServiceDescription, which it appends to services. parse walks the pull parser by hand: the root
 * must be a whisperplay start tag. A services element yields one AppConfig per service child,
 * filled from that child's text-only tags, and any other top-level element is skipped whole. Bad
 * values are logged and dropped, while parser errors propagate. At the end the collected service
 * ids are logged unless the package name contains one of knownServices, and the parser is closed.
 */
package cymeren.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import app.common.util.CommonUtils;
import app.discovery.ConfiguredController;
import app.discovery.Controller;
import app.discovery.rpc.AppInfo;
import app.discovery.rpc.EncryptionType;
import app.discovery.rpc.ProtocolLevel;
import app.platform.AppConfig;
import app.platform.DefaultLoader;
import app.transport.connect.WhisperLogger;
import util.CompareUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public class CymerenConfigParser {
    private static final String TAG = "CymerenConfig";
    public final Context context;
    /**
     * These are matched as case-insensitive substrings of the package name to decide whether the
     * found-services line is logged.
     */
    public final List<String> knownServices = Arrays.asList("netflix", "hulu", "youtube", "facebook");
    public String packageName;
    public List<Controller> pendingRecords = new LinkedList<>();
    public final DefaultLoader registry;
    public String serviceNames;
    /**
     * Never cleared, so calling parse again appends to the earlier results; a service without a
     * sid adds a null entry.
     */
    public List<ConfiguredController> services = new LinkedList<>();

    public CymerenConfigParser(Context ctxt, DefaultLoader reg) {
        this.context = ctxt;
        this.registry = reg;
    }

    public void parse(XmlResourceParser pm, String packageName2) throws Resources.NotFoundException, PackageManager.NameNotFoundException, XmlPullParserException, IOException {
        String str;
        this.packageName = packageName2;
        // Event codes follow XmlPullParser: 2 is START_TAG and 3 is END_TAG. Two next() calls are
        // made, and only the second must land on the whisperplay start tag; otherwise parsing
        // stops without touching services.
        pm.next();
        // Reset on every call, unlike services, so the log line lists only this call's ids.
        this.serviceNames = "";
        if (pm.next() != 2 || !pm.getName().equals("whisperplay")) {
            WhisperLogger.error(TAG, "Invalid Whisperplay XML, aborting", null);
            return;
        }
        int depth = 0;
        // Each pass reads one top-level child of whisperplay. The first event that is not a start
        // tag, normally the closing whisperplay tag, ends the loop and is checked below.
        while (true) {
            int current = pm.next();
            if (current != 2) {
                break;
            } else if (pm.getName().equals("services")) {
                // Stops at the end of services or at any start tag not named service. Each service
                // starts a fresh AppConfig carrying the context and the package name.
                while (pm.next() == 2 && pm.getName().equals("service")) {
                    AppConfig r = new AppConfig();
                    r.context = this.context;
                    r.packageName = this.packageName;
                    // Child tags must be text-only, because nextText throws XmlPullParserException
                    // otherwise. nextText also consumes the child's end tag, so the next next()
                    // lands on the following child or on the service end tag that ends this loop.
                    while (pm.next() == 2) {
                        String tag = pm.getName();
                        if (tag.equals("sid")) {
                            r.appId = pm.nextText();
                        } else if (tag.equals("accessLevel")) {
                            // A null result from findByName is logged and not added.
                            AppInfo appInfo = AppInfo.findByName(pm.nextText());
                            if (appInfo != null) {
                                r.appInfos.add(appInfo);
                            } else {
                                str = TAG;
                                WhisperLogger.error(str, "Invalid Whisperplay XML, Access Level Not Parsed", null);
                            }
                        } else if (tag.equals("accessLevels")) {
                            // The plural form reads every nested element as one value, whatever
                            // its tag name, until the end tag of accessLevels.
                            while (pm.next() == 2) {
                                AppInfo appInfo2 = AppInfo.findByName(pm.nextText());
                                if (appInfo2 != null) {
                                    r.appInfos.add(appInfo2);
                                } else {
                                    str = TAG;
                                    WhisperLogger.error(str, "Invalid Whisperplay XML, Access Level Not Parsed", null);
                                }
                            }
                        } else if (tag.equals("security")) {
                            EncryptionType appInfo3 = EncryptionType.findByName(pm.nextText());
                            if (appInfo3 != null) {
                                r.serviceEntries.add(appInfo3);
                            } else {
                                str = TAG;
                                WhisperLogger.error(str, "Invalid Whisperplay XML, Security Level Not Parsed", null);
                            }
                        } else if (tag.equals("securities")) {
                            while (pm.next() == 2) {
                                EncryptionType appInfo4 = EncryptionType.findByName(pm.nextText());
                                if (appInfo4 != null) {
                                    r.serviceEntries.add(appInfo4);
                                } else {
                                    str = TAG;
                                    WhisperLogger.error(str, "Invalid Whisperplay XML, Security Level Not Parsed", null);
                                }
                            }
                        } else if (tag.equals("startAction")) {
                            r.vendorId = pm.nextText();
                        } else if (tag.equals("startService")) {
                            r.clientId = pm.nextText();
                        } else if (tag.equals("flags")) {
                            // Only the six names below map to a ProtocolLevel; any other text is
                            // logged with the security-level message and skipped.
                            while (pm.next() == 2) {
                                String level = pm.nextText();
                                ProtocolLevel appInfo5 = null;
                                if ("EMPTY_FLAGS".equals(level)) {
                                    appInfo5 = ProtocolLevel.EMPTY_FLAGS;
                                } else if ("REQUIRE_DEVICE_CONN_INFO".equals(level)) {
                                    appInfo5 = ProtocolLevel.REQUIRE_DEVICE_CONN_INFO;
                                } else if ("REQUIRE_DEVICE".equals(level)) {
                                    appInfo5 = ProtocolLevel.REQUIRE_DEVICE;
                                } else if ("CONNECTABLE_WHILE_SLEEPING".equals(level)) {
                                    appInfo5 = ProtocolLevel.CONNECTABLE_WHILE_SLEEPING;
                                } else if ("REQUIRE_SYMMETRIC_DISCOVERY".equals(level)) {
                                    appInfo5 = ProtocolLevel.REQUIRE_SYMMETRIC_DISCOVERY;
                                } else if ("HIGH_BANDWIDTH".equals(level)) {
                                    appInfo5 = ProtocolLevel.HIGH_BANDWIDTH;
                                }
                                if (appInfo5 != null) {
                                    r.serviceConfigs.add(appInfo5);
                                } else {
                                    str = TAG;
                                    WhisperLogger.error(str, "Invalid Whisperplay XML, Security Level Not Parsed", null);
                                }
                            }
                        } else if (tag.equals("version")) {
                            String v = pm.nextText();
                            try {
                                // Short.valueOf accepts -32768 to 32767, so "3" gives 3. "70000"
                                // or "1.0" throws NumberFormatException, which is logged and
                                // leaves shortCode as it was.
                                r.shortCode = Short.valueOf(v);
                            } catch (NumberFormatException e) {
                                str = TAG;
                                WhisperLogger.error(str, "Invalid Whisperplay XML, Version Level Not Parsed:" + v, null);
                            }
                        } else if (tag.equals("appData")) {
                            r.label = pm.nextText();
                        } else {
                            str = TAG;
                            WhisperLogger.error(str, "Imparseable Tag " + tag, null);
                        }
                    }
                    ServiceDescription sD = null;
                    // A missing or empty sid still adds an entry to services, but that entry is
                    // null and the id is left out of serviceNames.
                    if (CompareUtils.isEmpty(r.appId)) {
                        str = TAG;
                        WhisperLogger.error(str, "Invalid Whisperplay XML, Service ID must be specified", null);
                    } else {
                        this.serviceNames = CommonUtils.appendTwo(new StringBuilder().append(this.serviceNames), r.appId, ", ");
                        // Throws NullPointerException here when the parser was built with a null
                        // registry.
                        Objects.requireNonNull(this.registry);
                        sD = new ServiceDescription(r);
                    }
                    this.services.add(sD);
                }
            } else if (pm.getEventType() != 2) {
                throw new IllegalStateException();
            } else {
                // skip the unknown element together with its children
                int depth2 = 1;
                while (depth2 != 0) {
                    int next = pm.next();
                    if (next == 2) {
                        depth2++;
                    } else if (next == 3) {
                        depth2--;
                    }
                }
            }
        }
        // depth is reused as a match flag and becomes 1 at the first knownServices entry found in
        // the lowercased package name. A null package name throws NullPointerException here.
        Iterator<String> it = this.knownServices.iterator();
        while (true) {
            if (it.hasNext()) {
                if (this.packageName.toLowerCase().contains(it.next().toLowerCase())) {
                    depth = 1;
                    break;
                }
            } else {
                break;
            }
        }
        // The info line is written only for packages outside knownServices.
        if (depth == 0) {
            str = TAG;
            WhisperLogger.info(str, CommonUtils.newBuilder("Found services: ").append(this.serviceNames).append(" for package: ").append(this.packageName).toString(), null);
        }
        // If the top-level loop ended on anything but the closing whisperplay tag, the file is
        // logged as invalid, yet its services are kept.
        if (pm.getEventType() != 3 || !pm.getName().equals("whisperplay")) {
            WhisperLogger.error(TAG, "Invalid Whisperplay XML, aborting", null);
        }
        pm.close();
    }
}
