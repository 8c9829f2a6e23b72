package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** A key that opens a native edit form, then a key on that form, both as the phone's buttons hand them on. */
public class TypingTest extends MidletHarness {

	/** Presses and releases the phone's button of this key code, as its window does. */
	private static void key(int code) {
		// Goes through the device's input method, the same path a window key takes, not straight
		// to the canvas.
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object b : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) b).getKeyCode() == code) {
				im.buttonPressed((J2SEButton) b, '\0');
				im.buttonReleased((J2SEButton) b, '\0');
				return;
			}
		}
		// Reached only if no button has this key code.
		fail("no button " + code);
	}

	@Test
	public void signUpUsernameTakesAKeypadDigit() throws Exception {
		awaitDialog(8);
		press(-7);
		awaitDialog(7878);
		press(-6);
		awaitScreen(SignUpForm.class);
		// Waits for the form to settle, so the key opens the edit form and is not lost.
		settle();
		key(-5);
		final TextField input = (TextField) field(SessionJobsTest.shown(EditForm.class), "input");
		// '2' matches by its char code (50), the key code of the keypad button.
		key('2');
		await("the typed character", () -> input.getString().length() == 1);
	}
}
