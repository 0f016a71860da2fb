package tallatro.puzzle.images;

/**
 * Eventos para notificar puzzle
 *
 */
public interface OnPuzzleListener {
	
	/** Puzzle win */
	public void onPuzzleWin();

	/** Puzzle move pieces */
	public void onPuzzleMove();	
}
