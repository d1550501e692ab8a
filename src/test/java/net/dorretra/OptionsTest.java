package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OptionsTest {

    // The launch action chosen in the options lasts across a save and the next start's load
    @Test
    void launchActionSurvivesSaveAndLoad() {
        // Site.start empties the working folder, installs the launcher files and sets sd.domain,
        // all before Options.load.
        Site.start();
        Options.load();
        var before = Options.getInstance().getLaunchAction();
        try {
            Options.getInstance().setLaunchAction(Options.LaunchAction.CLOSE);
            Options.getInstance().save();
            Options.load();
            assertEquals(Options.LaunchAction.CLOSE, Options.getInstance().getLaunchAction());
        } finally {
            Options.getInstance().setLaunchAction(before);
            Options.getInstance().save();
        }
    }
}
