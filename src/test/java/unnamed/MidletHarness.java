package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.game.AppController;
import com.intel.bluetooth.BlueCoveImpl;

import stubserver.BackendServer;

/**
 * Test helper: runs the replacement server on loopback and the MIDlet in MicroEmulator's headless
 * device, in this JVM (one MIDlet a JVM: surefire forks once a test class), and drives the MIDlet
 * by its own keys and classes.
 */
public abstract class MidletHarness {

	protected static BackendServer server;

	protected static AppController app;

	/** The Bluetooth address of the MIDlet's own emulated phone (device 1). */
	public static final String PHONE = "0B1000000001";

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		server = BackendServer.start(80, 4442);
		// PHONE.substring(11) is "1", the device id of the MIDlet's phone. It is bound before the
		// MIDlet starts, so the MIDlet's threads use this stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(newEmulatedDevice(PHONE.substring(11)));
		// the record stores in files, as in the phone's window, from none: each test class is a first run
		File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
		// A missing directory gives null, which the loop allows.
		for (int i = 0; stores != null && i < stores.length; i++) {
			stores[i].delete();
		}
		// Headless runs the MIDlet in this JVM on the system class loader, so the tests see the
		// same classes and statics, such as AppController.getInstance().
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--quiet", "--rms", "file", "-d", "devices/meetpoint-phone.xml",
				"--impl", "org.microemu.cldc.file.FileSystem", "com.game.AkaAkiMidlet" });
		// Both the controller and its state must exist before any test uses app.
		await("the MIDlet to start", new Condition() {
			public boolean holds() {
				return AppController.getInstance() != null && AppController.getInstance().state != null;
			}
		});
		app = AppController.getInstance();
	}

	/**
	 * A phone on BlueCove's emulated radio, in this JVM (no EmuServer), made on a thread of its own: the
	 * phone whose id is given becomes the stack of every thread that is bound to no other.
	 */
	public static Object newEmulatedDevice(final String id) throws Exception {
		final Object[] stack = new Object[1];
		Thread t = new Thread() {
			public void run() {
				try {
					// The config properties apply to this thread's own stack; the id it returns
					// stays usable after the thread ends.
					BlueCoveImpl.useThreadLocalBluetoothStack();
					BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
					BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "0");
					BlueCoveImpl.setConfigProperty("bluecove.deviceID", id);
					stack[0] = BlueCoveImpl.getThreadBluetoothStackID();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		// After join, stack[0] holds the id, or null if the setup threw.
		t.join();
		return stack[0];
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 20 s for the condition, failing with what was awaited. */
	public static void await(String what, Condition c) throws Exception {
		// The deadline is 20 s with 50 ms between tries. A RuntimeException counts as not yet,
		// while any other exception ends the wait at once.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.holds()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Presses a key of the phone (-6 the left soft key, -7 the right one, -5 fire) once the screen has
	 * stopped sliding, as a user would: MainCanvas drops keys during a slide.
	 */
	public static void press(int keyCode) throws Exception {
		settle();
		app.navigator.canvas.keyPressed(keyCode);
	}

	/** Waits until the screen has stopped sliding. */
	public static void settle() throws Exception {
		await("the slide to end", new Condition() {
			public boolean holds() {
				// A transitionState of 0 means no slide is in progress.
				return app.navigator.canvas.transitionState == 0;
			}
		});
	}

	/** Chooses the entry of the current screen's menu that starts with this text, then fire. */
	public static void choose(String label) throws Exception {
		settle();
		ScreenContainer s = app.navigator.currentScreen;
		StickerCarousel menu = app.navigator.canvas.menu;
		// updateMenu fills the labels for the current screen before they are read.
		s.updateMenu(menu);
		String[] labels = (String[]) field(menu, "labels");
		// Only the first count labels are in use.
		for (int i = 0; i < ((Integer) field(menu, "count")).intValue(); i++) {
			if (labels[i] != null && labels[i].startsWith(label)) {
				menu.scrollTo(i);
				// Action 5 is fire.
				s.onAction(5);
				return;
			}
		}
		fail(label + " not in the menu");
	}

	/** Another phone on the radio, discoverable, kept alive by a thread of its own. */
	public static void phoneNearby(String id) throws Exception {
		final Object stack = newEmulatedDevice(id);
		Thread t = new Thread() {
			public void run() {
				try {
					BlueCoveImpl.setThreadBluetoothStackID(stack);
					javax.bluetooth.LocalDevice.getLocalDevice().setDiscoverable(javax.bluetooth.DiscoveryAgent.GIAC);
					// The thread sleeps for good to keep the device discoverable. As a daemon, it
					// does not hold the JVM open.
					Thread.sleep(Long.MAX_VALUE);
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Whether an info message (MainCanvas.showInfo) covers the screen. */
	public static boolean infoShown() throws Exception {
		return ((Boolean) field(app.navigator.canvas, "infoShown")).booleanValue();
	}

	/** The dialog MainCanvas shows now, or null. */
	public static Prompt dialog() throws Exception {
		MainCanvas canvas = app.navigator.canvas;
		// A dismissed prompt can still sit in the field, so the flag decides.
		if (((Boolean) field(canvas, "promptDismissed")).booleanValue()) {
			return null;
		}
		return (Prompt) field(canvas, "prompt");
	}

	/** Waits until the dialog of this kind is shown. */
	public static Prompt awaitDialog(final int kind) throws Exception {
		await("dialog " + kind, new Condition() {
			public boolean holds() throws Exception {
				// An info message on top hides the dialog, so it does not count.
				return !infoShown() && dialog() != null && dialog().kind == kind;
			}
		});
		return dialog();
	}

	/** Waits until a screen of this class is the current one. */
	public static ScreenContainer awaitScreen(final Class type) throws Exception {
		await(type.getName(), new Condition() {
			public boolean holds() {
				// The canvas must also be the displayed one, since an lcdui screen such as the
				// composer can be shown instead.
				return type.isInstance(app.navigator.currentScreen) && app.navigator.getCurrent() == app.navigator.canvas;
			}
		});
		return app.navigator.currentScreen;
	}

	public static Object field(Object o, String name) throws Exception {
		Class c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// The search walks up the superclasses so that inherited private fields are found
				// too.
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * From the first run's dialogs to the login screen, then logs in there as the user types it, and
	 * waits for the hub.
	 */
	public static void logIn(String user, String password) throws Exception {
		awaitDialog(8);
		press(-7);
		awaitDialog(7878);
		press(-7);
		LoginScreen login = (LoginScreen) awaitScreen(LoginScreen.class);
		((TextInputItem) field(login, "usernameField")).setValue(user);
		((TextInputItem) field(login, "passwordField")).setValue(password);
		press(-7);
		awaitScreen(HubScreen.class);
	}

	/** Another member's phone: one request to the server over the wire, as the client frames it. */
	public static ParamMap wire(String query) throws Exception {
		// The frame is 1/length/1.0/query, where the length is the query's plus 4. "?op=x&" (6)
		// gives "1/10/1.0/?op=x&". ISO-8859-1 keeps one byte per character.
		byte[] body = ("1/" + (4 + query.length()) + "/1.0/" + query).getBytes("ISO-8859-1");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			reply.write(b);
		}
		String s = reply.toString("UTF-8");
		// The JSON follows the second '|'; for "a|b|{...}", the parser gets "{...}".
		return (ParamMap) new JsonParser().parse(s.substring(s.indexOf('|', s.indexOf('|') + 1) + 1));
	}

	/**
	 * Signs a member up over the wire from the phone with this Bluetooth address and returns his session
	 * token. The server refuses a login from a second phone while the first is online (error 130), so a
	 * member the MIDlet logs in as is signed up from {@link #PHONE}.
	 */
	public static String signUpOther(String user, String password, String bta) throws Exception {
		// Only the user name is lowercased in the hash, not the password.
		String pwh = TextUtil.md5Hex(user.toLowerCase() + ":" + password);
		return wire("?op=signup&u=" + user + "&pwh=" + pwh + "&pwhv=1&n=0123456&bta=" + bta + "&lang=en&").getString("t");
	}
}
