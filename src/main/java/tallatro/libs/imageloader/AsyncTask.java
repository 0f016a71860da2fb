package tallatro.libs.imageloader;

/**
 * Background task of the image loading: android.os.AsyncTask does the work
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
