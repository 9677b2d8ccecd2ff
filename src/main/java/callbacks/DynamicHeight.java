package callbacks;

/*
 * A callback that lets a cell notify its container of a desired height.
 */
public interface DynamicHeight {

	/**
	 * Reports the wanted height for the cell at cellPosition.
	 */
	public void heightChange(int cellHeight, int cellPosition);
}
