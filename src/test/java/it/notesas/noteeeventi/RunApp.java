/*
 * Starts the app through Steps.startApp, then prints the action bar title and each carousel row,
 * one bracketed entry per item, and renders the window's decor view into target/home.png. Row 0
 * prints with no header line, and rows 1 to 3 print under the three header strings in that order.
 */
package it.notesas.noteeeventi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.notesas.noteeeventi.item.RecyclerViewItem;

/**
 * Not a test: the README's run command. Starts the app from SplashActivity with the back-end
 * stand-in, prints what the home screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RunApp {

	@Test
	public void run() throws Exception {
		HomeActivity home = Steps.startApp();
		System.out.println("Title: " + home.getActionBar().getTitle());
		// This array is indexed by row number, so it covers at most four rows, as StartTest
		// asserts. Its empty first entry is what skips the header for row 0.
		String[] headers = { "", home.getString(R.string.headerHighlights), home.getString(R.string.headerCategories),
				home.getString(R.string.headerPlaces) };
		List<List<RecyclerViewItem>> rows = Steps.carousel(home).listOfListOfItems;
		for (int r = 0; r < rows.size(); r++) {
			if (!headers[r].isEmpty())
				System.out.println("== " + headers[r]);
			StringBuilder line = new StringBuilder();
			// An item with an event prints the event's name; a tile without one prints its image
			// URI.
			for (RecyclerViewItem item : rows.get(r))
				line.append(" [").append(item.getEvent() != null ? item.getEvent().name : item.getImageUri()).append("]");
			System.out.println(line);
		}
		Bitmap bitmap = Steps.draw(home.getWindow().getDecorView());
		// The path is relative to the JVM's working directory, and opening the stream fails if the
		// target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/home.png");
	}
}
