package tallatro.libs.bitmap;

/**
 * Width and height of an image, in pixels
 */
public class BitmapDimensions {
	private final int mImageWidth;
	private final int mImageHeight;

	public BitmapDimensions(int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}
}
