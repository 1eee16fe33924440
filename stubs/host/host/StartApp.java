package host;

import com.mivonia.professionalChinese.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's host (see README and start.sh): starts the stand-in content server on the
 * port that Configuration.BASE_URL names, launches the app under Robolectric from its launcher,
 * taps through the steps given in the system property "steps" (comma-separated: an id name, a
 * text on screen, "back" or "drawer"), then prints the texts on screen and saves a PNG of it to
 * target/screenshots/start.png. After each step it prints, a line each, the intents the app sent
 * outside it ([outside]) and the sources its media players were given ([player]).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.server(Configuration.SERVER_PORT);
        AppDriver app = new AppDriver();
        app.launch();
        int intents = 0;
        int sources = 0;
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                System.out.println("[tap] " + step.trim());
                app.tap(step.trim());
            }
            for (; intents < app.outsideIntents.size(); intents++) {
                System.out.println("[outside] " + app.outsideIntents.get(intents).toUri(0));
            }
            for (; sources < DevicePlayer.SOURCES.size(); sources++) {
                System.out.println("[player] " + DevicePlayer.SOURCES.get(sources));
            }
        }
        System.out.println("[screen] " + app.current().getClass().getSimpleName());
        System.out.print(app.screenText());
        File png = new File("target/screenshots/start.png");
        app.screenshot(png);
        System.out.println("[png] " + png.getAbsolutePath());
    }
}
