/*
 * On each click, looks up a public method of the activity's class by name that takes one View and
 * calls it with the clicked view; any lookup or call failure is only logged as a warning.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

public class ReflectiveClickListener implements View.OnClickListener {
	String methodName;
	Activity act;

	public ReflectiveClickListener(String methodName, Activity act) {
		this.methodName = methodName;
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		try {
			Method m = act.getClass().getMethod(methodName, new Class[] { View.class });
			m.invoke(act, new Object[] { v });
		} catch (Exception ex) {
			AppLog.logWarning("ReflectiveOnClick", "Error calling: " + methodName + " e:" + ex.getMessage());
		}
	}
}
