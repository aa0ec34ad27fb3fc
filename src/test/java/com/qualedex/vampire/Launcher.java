package com.qualedex.vampire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs Game on Robolectric, its host here, with the inputs given in -Dinputs
 * ("tap 270 500; wait 2000; shot intro.png", separated by ';'). Without inputs it saves the intro
 * screen as intro.png. With -Dtv=true the device is a TV set (television mode, landscape). Not a test: surefire runs it only when asked with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class, qualifiers = "w360dp-h640dp-port-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        String inputs = System.getProperty("inputs", "").trim();
        if (inputs.isEmpty()) inputs = "shot intro.png";
        if (Boolean.getBoolean("tv")) Host.television();
        Host host = new Host(System.out).start();
        System.out.println("> start");
        host.report();
        for (String input : inputs.split(";")) {
            if (input.isBlank()) continue;
            System.out.println("> " + input.trim());
            try {
                host.apply(input);
            } catch (RuntimeException e) {
                System.out.println("  [not possible here] " + e);
            }
        }
        host.controller.pause().stop().destroy();
    }
}
