/*
 * Keeps sets of DeviceCallback wrappers keyed by callback interface, accepting only the interfaces
 * given to the constructor. addCallback checks the pair with validateCallback, creates the
 * interface's set on first use and adds a new DeviceCallback built from the argument. getCallbacks
 * hands out a copy of one set, and removeCallbacks drops callbacks whose description matches a
 * string. The methods that change or read the map are synchronized on the registry;
 * validateCallback takes no lock of its own and is called here only from inside addCallback.
 */
package app.device;

import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.ServiceDescription;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import b.t.a_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceCallbackRegistry {
    /**
     * The keys fix the supported interfaces, and a key mapped to null has no callbacks yet. A
     * plain HashMap, so every access goes through the synchronized methods.
     */
    public final Map<Class<?>, Set<DeviceCallback>> callbacks = new HashMap();

    public DeviceCallbackRegistry(Class<?>[] callbackInterfaces) {
        // Null or empty input leaves the map empty, so every later addCallback is rejected as
        // unsupported.
        if (callbackInterfaces == null || callbackInterfaces.length == 0) {
            return;
        }

        int length = callbackInterfaces.length;
        for (int i = 0; i < length; i++) {
            Class<?> callback = callbackInterfaces[i];
            // Registered with a null set that addCallback fills on first use; repeated entries in
            // the array collapse into one key.
            this.callbacks.put(callback, null);
        }
    }

    /**
     * Returns true once the callback is stored, and false when the interface or callback is null
     * or the interface was not given at construction.
     */
    public synchronized boolean addCallback(Class<?> callbackInterface, DeviceCallback callback) {
        WhisperLogger.info3("DeviceCallbackRegistry",
                new StringBuilder().append("Adding callback, type=").append(callbackInterface == null ? "null" : callbackInterface.getName())
                        .append(", callback=").append(CymeRenUtil.describeCallback(callback)).toString(), (Throwable) null);
        if (validateCallback(callbackInterface, callback)) {
            Set<DeviceCallback> callbackList = this.callbacks.get(callbackInterface);
            if (callbackList == null) {
                callbackList = new HashSet();
                this.callbacks.put(callbackInterface, callbackList);
            }
            // Because the target is a HashSet, a wrapper equal to one already stored is not stored
            // again, yet the method still returns true.
            callbackList.add(new DeviceCallback(callback));
            return true;
        }
        WhisperLogger.debug("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback", (Throwable) null);
        return false;
    }

    public synchronized Set<DeviceCallback> getCallbacks(Class<?> callbackInterface) {
        // Never returns null: a null interface, an unknown one or one with no stored callbacks all
        // yield the immutable empty set.
        if (callbackInterface == null) {
            WhisperLogger.info3("DeviceCallbackRegistry", "Input callback interface or device callback is null", (Throwable) null);
            return Collections.emptySet();
        } else if (!this.callbacks.containsKey(callbackInterface)) {
            return Collections.emptySet();
        } else {
            Set<DeviceCallback> callbackList = this.callbacks.get(callbackInterface);
            if (callbackList == null || callbackList.isEmpty()) {
                return Collections.emptySet();
            }
            WhisperLogger.debug("DeviceCallbackRegistry", "Interface=" + callbackInterface.getName() + " has callbacks=" + callbackList.size(), (Throwable) null);
            // Returns a copy so callers can iterate or change it without holding the lock and
            // without touching the registry.
            return new HashSet(callbackList);
        }
    }

    public final boolean validateCallback(Class<?> callbackInterface, DeviceCallback callback) {
        // Takes no lock; its containsKey read relies on the caller's lock, as in addCallback.
        if (callbackInterface == null || callback == null) {
            WhisperLogger.debug("DeviceCallbackRegistry", "Input callback interface or device callback is null, callbackInterface=" + callbackInterface + ", deviceCallback=" + CymeRenUtil.describeCallback(callback), (Throwable) null);
            return false;
        } else if (!this.callbacks.containsKey(callbackInterface)) {
            WhisperLogger.debug("DeviceCallbackRegistry", "Input callback interface is not supported, callbackInterface=" + callbackInterface + ", deviceCallback=" + CymeRenUtil.describeCallback(callback), (Throwable) null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks every registered interface and removes each callback that matches str, logging each
     * removal.
     */
    public synchronized void removeCallbacks(String str) {
        for (final Map.Entry<Class<?>, Set<DeviceCallback>> entry : this.callbacks.entrySet()) {
            Class<?> callbackInterface = entry.getKey();
            Set<DeviceCallback> callbackList = entry.getValue();
            // Interfaces whose set was never created are skipped.
            if (callbackList != null) {
                Iterator<DeviceCallback> it = callbackList.iterator();
                while (it.hasNext()) {
                    DeviceCallback callback = it.next();
                    boolean match;
                    // A callback without a description matches and is removed whatever str is.
                    if (callback.description == null) {
                        WhisperLogger.info3("DeviceCallbackRegistry",
                                new StringBuilder().append("Removing device callback, callbackInterface=").append(callbackInterface == null ? "null" : callbackInterface.getName())
                                        .append(", deviceCallback=").append(CymeRenUtil.describeCallback(callback)).toString(), (Throwable) null);
                        match = true;
                    } else {
                        ServiceDescription rd = callback.description;
                        // When a_2.D(rd.sid) is true the callback matches regardless of str;
                        // otherwise it matches only when a_2.D(str) is false and the sid contains
                        // str, for example sid "node-12" matches "12" but not "13".
                        if (!a_2.D(rd.sid)) {
                            if (a_2.D(str) || !rd.sid.contains(str)) {
                                match = false;
                            } else {
                                match = true;
                            }
                        } else {
                            match = true;
                        }
                        if (match) {
                            StringBuilder info3 = new StringBuilder();
                            info3.append("Removing device callback, callbackInterface=");
                            info3.append(callbackInterface == null ? "null" : callbackInterface.getName());
                            info3.append(", deviceCallback=");
                            info3.append(CymeRenUtil.describeCallback(callback));
                            WhisperLogger.info3("DeviceCallbackRegistry", info3.toString(), (Throwable) null);
                        }
                    }
                    if (match) {
                        // Removing through the iterator lets entries leave the set while it is
                        // being walked, without a ConcurrentModificationException.
                        it.remove();
                    }
                }
            }
        }
    }
}
