package tallatro.puzzle.images;

/**
 * One picture of imagenes.xml: its asset path, its author and its details
 *
 */
public class PuzzleImages {
	private String mPathFile;
	private String mAuthor;
	private String mData;

	public String getPathFile() {
		return mPathFile;
	}

	public void setPathFile(String pathFile) {
		mPathFile = pathFile;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}
}
