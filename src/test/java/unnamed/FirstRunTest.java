/*
 * Checks that a first start sets firstRun and autologin to "1", and that two right soft key
 * presses reach the login screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FirstRunTest extends MidletHarness {

	@Test
	public void welcomeThenMemberQuestionThenLoginScreen() throws Exception {
		awaitDialog(8);
		assertEquals("1", app.prefs.get("firstRun"));
		assertEquals("1", app.prefs.get("autologin"));
		press(-7);
		awaitDialog(7878);
		press(-7);
		awaitScreen(LoginScreen.class);
	}
}
