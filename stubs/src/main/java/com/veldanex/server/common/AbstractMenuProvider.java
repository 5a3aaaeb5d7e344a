/*
 * Stand-in for the maker's host program: a source provider whose variables say which menu items
 * the signed-in operator's role may see.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public abstract class AbstractMenuProvider extends AbstractSourceProvider {

	/** Rows {variable name, function index}. */
	protected abstract Object[][] getControlData();

	/** Each variable is true when the operator's role holds the function, else false. */
	@Override
	public Map<String, Object> getCurrentState() {
		Operator operator = Global.getInstance().getCurrentOperator();
		Map<String, Object> state = new HashMap<String, Object>();
		for (Object[] row : getControlData()) {
			boolean visible = operator != null && ServiceFactory.getInstance().getCftRoleService()
					.hasFunction(operator.getRoleId(), (Integer) row[1]);
			state.put((String) row[0], visible);
		}
		return state;
	}

	@Override
	public String[] getProvidedSourceNames() {
		Object[][] data = getControlData();
		String[] names = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			names[i] = (String) data[i][0];
		}
		return names;
	}

	@Override
	public void dispose() {
	}
}
