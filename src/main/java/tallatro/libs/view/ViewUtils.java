package tallatro.libs.view;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes that fit a space on the screen
 */
public class ViewUtils {

	/**
	 * Sizes the text of the view so that the sample stands heightPx high
	 */
	public static void adjustTextSizeOnHeight(TextView textView, String sample, int heightPx) {
		Paint paint = new Paint(textView.getPaint());
		paint.setTextSize(heightPx);
		Rect bounds = new Rect();
		paint.getTextBounds(sample, 0, sample.length(), bounds);
		// The sample's height grows in step with the text size; without a measured height the
		// text size itself is taken.
		float size = bounds.height() > 0 ? (float) heightPx * heightPx / bounds.height() : heightPx;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Starts the paint at proposedSize and lowers it until the text fits widthPx
	 */
	public static void adjustPaintTextSizeOnWidth(Paint paint, String text, int widthPx, int proposedSize) {
		int size = proposedSize;
		paint.setTextSize(size);
		while (size > 1 && paint.measureText(text) > widthPx) {
			size--;
			paint.setTextSize(size);
		}
	}
}
