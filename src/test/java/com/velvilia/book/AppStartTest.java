package com.velvilia.book;

import android.app.Activity;

import com.book.myks.R;

import org.junit.Test;

/** The app comes up against the stub server, takes its config, and the recommend tab lists the catalogue's books. */
public class AppStartTest extends AppTest {

	@Test
	public void startsAndRecommendTabListsCatalogueBooks() throws Exception {
		Activity main = launch();
		main.findViewById(R.id.tab_footer_recommend).performClick();
		// Passes once the title "星河剑主" shows anywhere on screen after the tab click, waiting up to
		// 15 seconds.
		waitFor(() -> texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.equals("星河剑主")));
	}
}
