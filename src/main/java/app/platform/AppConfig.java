/*
 * Plain mutable holder of an app's context, identifiers and three descriptor lists. The lists
 * start empty rather than null, while shortCode and label start null.
 */
package app.platform;

import android.content.Context;

import app.discovery.rpc.AppInfo;
import app.discovery.rpc.EncryptionType;
import app.discovery.rpc.ProtocolLevel;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public Context context;
    public List<AppInfo> appInfos = new ArrayList();
    public List<EncryptionType> serviceEntries = new ArrayList();
    public List<ProtocolLevel> serviceConfigs = new ArrayList();
    public String appId;
    public Short shortCode = null;
    public String label = null;
    public String clientId;
    public String vendorId;
    public String packageName;
}
