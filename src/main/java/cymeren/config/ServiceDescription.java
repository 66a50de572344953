/*
 * Holds one parsed service entry and exposes it in two forms. getConfig packs it into the rpc
 * ServiceDescription, turning each enum list into a bitmask, and refreshStatus launches the owning
 * package. getStatus rebuilds that config only to return its sid, and getLabel returns the package
 * name.
 */
package cymeren.config;

import android.content.Context;
import android.content.Intent;

import app.common.util.CommonUtils;
import app.discovery.ConfiguredController;
import app.discovery.rpc.AppInfo;
import app.discovery.rpc.EncryptionType;
import app.discovery.rpc.ProtocolLevel;
import app.platform.AppConfig;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import util.CompareUtils;

import java.util.List;

public class ServiceDescription implements ConfiguredController {
    private static final String TAG = "ServiceDescription";
    public final List<AppInfo> accessLevels;
    public final Context context;
    public final List<ProtocolLevel> flags;
    public final String packageName;
    public final List<EncryptionType> securityLevels;
    public final String serviceDescription;
    public final String serviceId;
    public final String startAction;
    public final String startService;
    public final Short version;

    /**
     * The lists are the record's own list objects, so later edits to the record show through here.
     * Only the label is passed through truncateAppData.
     */
    public ServiceDescription(AppConfig record) {
        this.serviceId = record.appId;
        this.accessLevels = record.appInfos;
        this.securityLevels = record.serviceEntries;
        this.flags = record.serviceConfigs;
        this.version = record.shortCode;
        this.serviceDescription = CymeRenUtil.truncateAppData(record.label, TAG);
        this.startAction = record.vendorId;
        this.startService = record.clientId;
        this.context = record.context;
        this.packageName = record.packageName;
    }

    @Override
    public app.discovery.rpc.ServiceDescription getConfig() {
        app.discovery.rpc.ServiceDescription sD = new app.discovery.rpc.ServiceDescription();
        sD.sid = this.serviceId;
        // Empty lists and a null version skip their setters, so those fields stay unset in the
        // result.
        if (this.accessLevels.size() != 0) {
            sD.setAccessLevel(CompareUtils.toBitmask(this.accessLevels.toArray(new AppInfo[this.accessLevels.size()])));
        }
        if (this.securityLevels.size() != 0) {
            sD.setSecurity(CompareUtils.toBitmask(this.securityLevels.toArray(new EncryptionType[this.securityLevels.size()])));
        }
        if (this.flags.size() != 0) {
            sD.flags = CompareUtils.toBitmask(this.flags.toArray(new ProtocolLevel[this.flags.size()]));
            // mark the flags field as set
            sD.isSet[2] = true;
        }
        if (this.version != null) {
            sD.setVersion(this.version);
        }
        sD.appData = this.serviceDescription;
        return sD;
    }

    @Override
    public String getStatus() {
        return getConfig().sid;
    }

    @Override
    public void refreshStatus() {
        // With neither target set, the package's default launch intent is used, and a missing one
        // is only logged. With only startService, a service is started. Whenever startAction is
        // set, even alongside startService, it is started as an activity.
        if (this.startAction == null && this.startService == null) {
            WhisperLogger.info(TAG, CommonUtils.newBuilder("Launching ").append(this.packageName).append(" with default launch intent").toString(), null);
            Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.packageName);
            if (launchIntent == null) {
                WhisperLogger.info(TAG, CommonUtils.newBuilder("No launch intent for ").append(this.packageName).toString(), null);
                return;
            }
            this.context.startActivity(launchIntent);
        } else if (this.startAction == null) {
            WhisperLogger.info(TAG, CommonUtils.newBuilder("Launching ").append(this.packageName).append(" with custom service launch ").append(this.startService).toString(), null);
            Intent intent = new Intent();
            intent.addFlags(268435456);
            // Both targets are used as class names inside packageName, not as intent actions.
            intent.setClassName(this.packageName, this.startService);
            this.context.startService(intent);
        } else {
            WhisperLogger.info(TAG, CommonUtils.newBuilder("Launching ").append(this.packageName).append(" with custom action launch ").append(this.startAction).toString(), null);
            Intent intent2 = new Intent();
            // 268435456 is 0x10000000, Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when
            // startActivity is called from a non-Activity Context.
            intent2.addFlags(268435456);
            intent2.setClassName(this.packageName, this.startAction);
            this.context.startActivity(intent2);
        }
    }

    @Override
    public String getLabel() {
        return this.packageName;
    }
}
