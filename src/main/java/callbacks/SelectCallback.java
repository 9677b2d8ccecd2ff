/*
 * Serializable selection callback with one no-argument method.
 */
package callbacks;

import java.io.Serializable;

public interface SelectCallback extends Serializable{

	void selectItem();
}
