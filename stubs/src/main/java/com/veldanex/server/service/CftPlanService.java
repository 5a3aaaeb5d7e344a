/* Stand-in for the maker's host program: its plan service. */
package com.veldanex.server.service;

import com.veldanex.server.po.Plan;
import com.veldanex.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class CftPlanService {

	public Plan getPlan(String id) {
		List<Object[]> rows = DBUtil.query("SELECT ID, NAME FROM CFT_PLAN WHERE ID = ?", id);
		return rows.isEmpty() ? null : toPlan(rows.get(0));
	}

	public List<Plan> getPlans() {
		List<Plan> plans = new ArrayList<Plan>();
		for (Object[] row : DBUtil.query("SELECT ID, NAME FROM CFT_PLAN ORDER BY ID")) {
			plans.add(toPlan(row));
		}
		return plans;
	}

	/** Inserts the plan and sets its new id. */
	public void savePlan(Plan plan) {
		DBUtil.update("INSERT INTO CFT_PLAN (NAME) VALUES (?)", plan.getName());
		plan.setId(DBUtil.str(DBUtil.queryValue("SELECT MAX(ID) FROM CFT_PLAN")));
	}

	private static Plan toPlan(Object[] row) {
		Plan plan = new Plan();
		plan.setId(DBUtil.str(row[0]));
		plan.setName(DBUtil.str(row[1]));
		return plan;
	}
}
