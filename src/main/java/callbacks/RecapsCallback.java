/*
 * Passes recap values and the selected index on item click.
 */
package callbacks;

import java.util.ArrayList;

public interface RecapsCallback {

	public void onItemClick(ArrayList<String> recapsValues, int position);
	
}
