/*
 * Reads the image catalogue from the imagenes.xml asset and returns one PuzzleImages per image
 * element directly under the images root. A SAX start listener builds an entry from the file,
 * author and data attributes into the shared mPuzzleImage field, and the matching end listener
 * appends it to the result, so each start must precede its end. Each call builds a new list, empty
 * if no such element exists.
 */
package tallatro.puzzle.images;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parse xml for all the images
 *
 */
public class PuzzleImagesDao {
	private static final String PUZZLE_XML = "imagenes.xml";
	private static final String PUZZLE_ROOT = "images";
	private static final String PUZZLE_IMAGE = "image";
	private static final String PUZZLE_IMAGE_FILE = "file";
	private static final String PUZZLE_IMAGE_AUTHOR = "author";
	private static final String PUZZLE_IMAGE_DATA = "data";
	
	private Context mContext;	
	private PuzzleImages mPuzzleImage;
	
	public PuzzleImagesDao(Context ctx){
		mContext = ctx;
	}
	
	public ArrayList<PuzzleImages> parsePuzzleImages(){
		final ArrayList<PuzzleImages> puzzleImages = new ArrayList<PuzzleImages>();
		
		RootElement root = new RootElement(PUZZLE_ROOT);
		Element imageElement = root.getChild(PUZZLE_IMAGE);
		
		imageElement.setStartElementListener(new StartElementListener() {

		    public void start(Attributes attributes) {
		    	// An absent attribute comes back as null from getValue and is stored as null.
		    	mPuzzleImage = new PuzzleImages();		        
		        String file = attributes.getValue(PUZZLE_IMAGE_FILE);
		        String author = attributes.getValue(PUZZLE_IMAGE_AUTHOR);
		        String data = attributes.getValue(PUZZLE_IMAGE_DATA);
		        
		        mPuzzleImage.setPathFile(file);
		        mPuzzleImage.setAuthor(author);
		        mPuzzleImage.setData(data);
		    }
		});
		
		imageElement.setEndElementListener(new EndElementListener() {
		    public void end() {
		    	puzzleImages.add(mPuzzleImage);
		    }
		});
		
		try {
        	// The stream is closed by try-with-resources even when parsing fails, and any failure
        	// is rethrown as a RuntimeException.
        	try (InputStream istr = mContext.getAssets().open(PUZZLE_XML)) {
        		Xml.parse(istr, Xml.Encoding.UTF_8, root.getContentHandler());
        	}
        	
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }    
    	
        return puzzleImages;
	}
}
