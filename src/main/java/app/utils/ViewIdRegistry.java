package app.utils;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * <h1>Registers and retrieve dynamically set Views.</h1>
 * 
 *
 */
public final class ViewIdRegistry {
	private ArrayList<String> ids;
	
	public ViewIdRegistry() {
		ids = new ArrayList<>();
	}
	
	/**
	 * Register new view to set to "setId"
	 * 
	 * @param id Optional. Custom identifier
	 * @return generated or custom incremental I.D. 
	 */
	public int registerView(String id, View view) {
		if(id == null)
			id = String.valueOf(Math.random());

		if(getIndex(id) > -1)
			removeId(id);
		
		int ID = addId(id);
		view.setId(ID);
		
		return ID;
	}

	public View findView(Activity activity, String viewId) {
		return activity.findViewById(getIndex(viewId));
	}
	
	/**
	 * Get incremental ID
	 * 
	 * @param id custom I.D.
	 */
	public int getIndex(final String id) {
		return ids.indexOf(id);
	}
	
	private int addId(final String id) {
		ids.add(id);
		return ids.indexOf(id);
	}
	
	private void removeId(final String id) {
		ids.set(ids.indexOf(id), null);
	}
}
