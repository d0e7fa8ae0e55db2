/*
 * The start: runs the app under Robolectric against the stand-in servers, from its launcher
 * activity to Home, then prints the text on Home's screen and writes a screenshot of it to
 * target/launch-home.png. Run it with the README's start command.
 */
package standin;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

	@Test
	public void launch() throws Exception {
		StandInServer.start();
		Activity home = Host.launch();
		System.out.println("=== " + home.getClass().getSimpleName() + " ===");
		System.out.print(Host.text(home.getWindow().getDecorView()));
		File screenshot = new File("target/launch-home.png");
		Host.screenshot(home, screenshot);
		System.out.println("=== screenshot: " + screenshot.getAbsolutePath() + " ===");
	}
}
