/*
 * Launches one activity under Robolectric with native graphics, prints each visible text on its
 * window and saves a PNG of that window. start picks the class from the activity system property,
 * renders the decor view into a bitmap of the view's own size and writes it under target, while
 * printTexts walks the view tree depth-first.
 */
package kr.dradavan.tools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's start under Robolectric, its host here (not part of the test run):
 * mvn -q test -Dtest=Start [-Dactivity=kr.dradavan.ruler.SmartRuler]
 * launches Main (or the named activity), prints the texts its screen shows and writes
 * target/&lt;activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "");
		// An empty property selects Main; a name that is not on the class path, or that is not an
		// Activity, ends the run with an exception.
		Class<? extends Activity> type = name.isEmpty() ? Main.class : Class.forName(name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();

		View screen = activity.getWindow().getDecorView();
		System.out.println(type.getSimpleName() + ": " + activity.getTitle());
		printTexts(screen);

		// The bitmap takes the decor view's size as laid out by setup, so the picture covers the
		// whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", type.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so none of its children is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped; button labels print too, since buttons are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
