/*
 * Signals that opportunities need reloading; takes no arguments.
 */
package callbacks;

public interface OpportunitiesInteractions {

	void onNeedReloadOpp();
}
