/*
 * Runs platform start-up. If no PlatformManager exists, it builds the default Platform by
 * reflection, passing the PlatformConfig to its constructor, and installs the manager that
 * Platform creates. It then calls start on the manager up to three times. A successful start sets
 * the owner's state to RUNNING and dispatches event 1; after the third failure it sets STOPPED and
 * dispatches event 3 with argument 1.
 */
package app.device.platform;

import app.platform.Platform;
import app.platform.PlatformComponent;
import app.platform.PlatformConfig;
import app.platform.PlatformManager;
import app.transport.connect.WhisperLogger;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;

public class PlatformStarter implements Runnable {
    public final PlatformConfig factory;
    public final CymeRenPlatform owner;

    @Override
    public void run() {
        WhisperLogger.currentContext();
        // PlatformManager.instance is checked again under the class lock below; if another manager
        // is already set there, an InvalidParameterException is thrown instead of replacing it.
        if (PlatformManager.getInstance() == null) {
            synchronized (PlatformManager.class) {
                Platform platform;
                try {
                    // the default implementation is loaded by its class name
                    platform = (Platform) Class.forName("c.a.a.f.o").getDeclaredConstructor(PlatformComponent.class).newInstance(this.factory);
                } catch (InstantiationException | IllegalAccessException | ClassCastException | ClassNotFoundException
                        | SecurityException | NoSuchMethodException | InvocationTargetException e) {
                    // Any reflection failure ends the run as an IllegalArgumentException, with the
                    // original exception kept as its cause.
                    throw new IllegalArgumentException("Could not load default Cymeren SDK Implementation.", e);
                }
                // Java monitors are reentrant, so taking the same class lock again here does not
                // block.
                synchronized (PlatformManager.class) {
                    if (PlatformManager.instance != null) {
                        throw new InvalidParameterException("Platform already initialized!!");
                    }
                    // The manager is assigned and initialized with the loaded Platform while the
                    // class lock is held.
                    PlatformManager.instance = platform.createPlatformManager();
                    PlatformManager.instance.initialize(platform);
                }
            }
        }
        boolean started = false;
        int attempts = 0;
        // At most three attempts; for example, failures on tries 1 and 2 and success on try 3 end
        // in RUNNING with a single event 1.
        while (!started && attempts < 3) {
            attempts++;
            try {
                PlatformManager.getInstance().start();
                synchronized (this.owner.lock) {
                    this.owner.state = CymeRenPlatform.PlatformState.RUNNING;
                    CymeRenPlatform.dispatchEvent(this.owner, 1, 0);
                }
                started = true;
            } catch (RuntimeException e) {
                WhisperLogger.error("CymeRenPlatform", "Could not start Platform Manager on retry: " + attempts, (Throwable) e);
            } catch (Exception e2) {
                WhisperLogger.error("CymeRenPlatform", "Could not start Platform Manager on retry: " + attempts, e2);
            }
            // True only after the third failure, so the failure event is sent once.
            if (!started && attempts >= 3) {
                synchronized (this.owner.lock) {
                    this.owner.state = CymeRenPlatform.PlatformState.STOPPED;
                    CymeRenPlatform.dispatchEvent(this.owner, 3, 1);
                    started = false;

                }
            }
        }
    }

    public PlatformStarter(CymeRenPlatform platform, PlatformConfig factory) {
        this.owner = platform;
        this.factory = factory;
    }
}
