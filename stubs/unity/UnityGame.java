/*
 * Runs each line of the calls file that is not blank and does not start with #. The first word
 * picks an AudioCenter method by name and argument count, which is invoked by reflection. The
 * call, any result and the mixer state are then printed.
 */
package unity;

import android.app.Activity;

import com.valdenex.androidsoundfix.AudioCenter;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the Unity game that hosts the plug-in, and the start of this project. It creates
 * AudioCenter with its Activity, as the game does, then calls it by method name with the words of
 * each line of a calls file (-Dcalls=FILE, by default stubs/calls.txt), as Unity's
 * AndroidJavaObject.Call does, and prints each call, its result and the mixer after it.
 * Run it with: mvn -q test -Dtest=UnityGame [-Dcalls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioCenter audioCenter = new AudioCenter(5, activity);
		Object mixer = Shadow.extract(audioCenter);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/calls.txt")))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			Object result = call(audioCenter, words);
			if (result != null) {
				System.out.println("= " + result);
			}
			System.out.println(mixer);
		}
	}

	/** Calls AudioCenter's method of that name and argument count, converting the words. */
	private static Object call(AudioCenter audioCenter, String[] words) throws Exception {
		for (Method method : AudioCenter.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
				continue;
			}
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				args[i] = types[i] == int.class ? Integer.valueOf(word)
						: types[i] == float.class ? (Object) Float.valueOf(word) : word;
			}
			return method.invoke(audioCenter, args);
		}
		throw new IllegalArgumentException("AudioCenter has no method " + words[0] + " with "
				+ (words.length - 1) + " arguments");
	}
}
