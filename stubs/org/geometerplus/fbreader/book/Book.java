// Stand-in for the FBReader engine's Book (not served here): the id, file, title, encoding and language of a book to read.
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Book implements Serializable {
	public final long id;
	public final String path, title, encoding, language;

	public Book(long id, String path, String title, String encoding, String language) {
		this.id = id;
		this.path = path;
		this.title = title;
		this.encoding = encoding;
		this.language = language;
	}
}
