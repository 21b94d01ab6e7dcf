package com.velvilia.book;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.book.myks.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the stub server, then the app as the phone starts it; prints what each
 * main tab shows and saves a PNG of it in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	/**
	 * Walks the five footer tabs in order, printing each screen's texts and writing
	 * target/start-0.png to target/start-4.png.
	 */
	@Test
	public void start() throws Exception {
		Activity main = launch();
		int[] tabs = { R.id.tab_footer_shelf, R.id.tab_footer_recommend, R.id.tab_footer_book_list,
				R.id.tab_footer_community, R.id.tab_footer_account };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor(this::settled);
			View root = main.getWindow().getDecorView();
			System.out.println("== screen " + i + ": " + String.join(" | ", texts(root)));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-" + i + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private long settledAt;

	/** Gives the tab's requests a moment to come back from the stub server. */
	private boolean settled() {
		// Zero means no wait is running, so the first poll sets a deadline 1500 ms ahead and
		// waitFor keeps polling until it passes.
		if (settledAt == 0)
			settledAt = System.currentTimeMillis() + 1500;
		if (System.currentTimeMillis() < settledAt)
			return false;
		// Back to zero so the next tab gets its own fresh 1500 ms.
		settledAt = 0;
		return true;
	}
}
