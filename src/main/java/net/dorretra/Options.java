/*
 * Holds launcher settings saved as JSON in launcher.opt. load reads them into one static instance,
 * setters mark it dirty only when a value actually changes, and save writes the file only while it
 * is dirty. getInstance returns null until load has run. LaunchAction decides what happens to the
 * main window when the game starts and when it stops.
 */
package net.dorretra;

import java.awt.Frame;
import java.io.File;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class Options {

    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(Options.class);

    private static Options instance;
    private static final File OP_FILE = new File("launcher.opt");
    /**
     * Marked transient as runtime bookkeeping rather than a setting; save0 clears it after each
     * write.
     */
    @Getter
    private transient boolean dirty;
    @Getter
    private Launcher.LoginResponse lastLoginResponse;
    @Getter
    private LaunchAction launchAction = LaunchAction.HIDE;

    public void setLastLoginResponse(Launcher.LoginResponse lastLoginResponse) {
        if (!Objects.equals(this.lastLoginResponse, lastLoginResponse)) {
            dirty = true;
        }
        this.lastLoginResponse = lastLoginResponse;
    }

    public void setLaunchAction(LaunchAction launchAction) {
        if (this.launchAction != launchAction) {
            dirty = true;
        }
        this.launchAction = launchAction;
    }

    public void save() {
        if (!dirty) {
            return;
        }
        save0();
    }

    private void save0() {
        // Checks dirty again under a lock on OP_FILE, so two callers that both saw it set, such as
        // the shutdown hook and a CLOSE action, do not both write.
        synchronized (OP_FILE){
            if (!dirty) {
                return;
            }
            log.info("Saving options");
            SosisonUtils.saveJson(OP_FILE, this);
            dirty = false;
        }
    }

    public static void load() {
        // When readJson yields null, defaults are used and marked dirty so the first save creates
        // the file.
        instance = SosisonUtils.readJson("launcher.opt", Options.class);
        if (instance == null) {
            instance = new Options();
            instance.dirty = true;
        }
    }

    public static Options getInstance() {
        return instance;
    }

    @AllArgsConstructor
    public enum GC {
        SERIAL("Serial", "-XX:+UseSerialGC"),
        PARALLEL("Parallel", "-XX:+UseParallelGC"),
        G1GC("G1GC", "-XX:+UseG1GC"),
        ZGC("ZGC", "-XX:+UseZGC");

        public final String name;
        public final String arg;
    }

    @AllArgsConstructor
    public enum LaunchAction {
        STAY("Ничего") {
            @Override
            public void onLaunch() {
            }
        },
        HIDE("Свернуть") {
            @Override
            public void onLaunch() {
                Launcher.MAIN_WINDOW.setExtendedState(Frame.ICONIFIED);
            }

            @Override
            public void onStop() {
                Launcher.MAIN_WINDOW.setExtendedState(Frame.NORMAL);
            }
        },
        CLOSE("Закрыть") {
            @Override
            public void onLaunch() {
                Options.getInstance().save();
                System.exit(0);
            }
        };
        public final String text;

        /**
         * Each constant must supply onLaunch; onStop defaults to doing nothing.
         */
        public abstract void onLaunch();

        public void onStop() {
        }
    }
}
