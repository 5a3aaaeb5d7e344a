/* Stand-in for the maker's host program: the factory of its core services. */
package com.veldanex.server.service;

public class ServiceFactory {

	private static final ServiceFactory INSTANCE = new ServiceFactory();

	private final CftBaseService baseService = new CftBaseService();
	private final CftCardInfoService cardInfoService = new CftCardInfoService();
	private final CftCardProductService cardProductService = new CftCardProductService();
	private final CftCardTypeService cardTypeService = new CftCardTypeService();
	private final CftPlanService planService = new CftPlanService();
	private final CftRoleService roleService = new CftRoleService();
	private final CftFunctionService functionService = new CftFunctionService();
	private final CftModuleManageService moduleManageService = new CftModuleManageService();
	private final CardActiveService cardActiveService = new CardActiveService();
	private final CftCustomerService customerService = new CftCustomerService();
	private final CftAccountService accountService = new CftAccountService();

	public static ServiceFactory getInstance() {
		return INSTANCE;
	}

	public CftBaseService getCftBaseService() {
		return baseService;
	}

	public CftCardInfoService getCftCardInfoService() {
		return cardInfoService;
	}

	public CftCardProductService getCftCardProductService() {
		return cardProductService;
	}

	public CftCardTypeService getCftCardTypeService() {
		return cardTypeService;
	}

	public CftPlanService getCftPlanService() {
		return planService;
	}

	public CftRoleService getCftRoleService() {
		return roleService;
	}

	public CftFunctionService getCftFunctionService() {
		return functionService;
	}

	public CftModuleManageService getCftModuleManageService() {
		return moduleManageService;
	}

	public CardActiveService getCardActiveService() {
		return cardActiveService;
	}

	public CftCustomerService getCftCustomerService() {
		return customerService;
	}

	public CftAccountService getCftAccountService() {
		return accountService;
	}
}
