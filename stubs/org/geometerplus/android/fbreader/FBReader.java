// Stand-in for this app's customised FBReader reading Activity (not served here): opened with a Book and the app's book model.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import org.geometerplus.fbreader.book.Book;

public class FBReader extends Activity {
	public static boolean gotoLastChapter;

	public static void openReaderBookActivity(Context context, Book book, Object bookmark, Parcelable model) {
		Intent intent = new Intent(context, FBReader.class).putExtra("book", book).putExtra("model", model);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(((Book) getIntent().getSerializableExtra("book")).title);
		setContentView(tv);
	}
}
