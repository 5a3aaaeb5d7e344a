/* Stand-in for the maker's host program: the entries of its combo boxes. */
package com.veldanex.server.common;

import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.CardType;
import com.veldanex.server.po.Plan;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ComboItem;

/** Lists that may be left unchosen start with "请选择", whose value "" means nothing chosen. */
public class ComboItemList {

	private static final String[][] CARD_USES = { { "1", "消费卡" }, { "2", "会员卡" }, { "3", "礼品卡" } };

	private static final String CHOOSE = "请选择";

	public static ComboItem[] getCardPlans() {
		return getPlans();
	}

	public static ComboItem[] getPlans() {
		List<ComboItem> items = chooseFirst();
		for (Plan plan : ServiceFactory.getInstance().getCftPlanService().getPlans()) {
			items.add(new ComboItem(plan.getName(), plan.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}

	public static ComboItem[] getCardProducts() {
		List<ComboItem> items = chooseFirst();
		for (CardProduction product : ServiceFactory.getInstance().getCftCardProductService().getCardProducts()) {
			items.add(new ComboItem(product.getName(), product.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}

	public static ComboItem[] getSignFlag() {
		return withChoose(new String[][] { { "0", "记名" }, { "1", "不记名" } });
	}

	public static ComboItem[] getCardUses() {
		return withChoose(CARD_USES);
	}

	public static String getCardUseById(String useTypeId) {
		for (String[] use : CARD_USES) {
			if (use[0].equals(useTypeId)) {
				return use[1];
			}
		}
		return useTypeId;
	}

	public static ComboItem[] getCardStatus() {
		return withChoose(CardUtil.STATUSES);
	}

	/** The statuses a normal or locked card may be set to. */
	public static ComboItem[] getCardNormalStatus() {
		return new ComboItem[] { new ComboItem("正常", "0"), new ComboItem("锁定", "2") };
	}

	/** The numbers of the cards like the example (null: all cards). */
	public static ComboItem[] getCardNo(Card example) {
		List<ComboItem> items = chooseFirst();
		for (Object row : ServiceFactory.getInstance().getCftCardInfoService().findList(example, null, true)) {
			String cardNum = ((Object[]) row)[1].toString();
			items.add(new ComboItem(cardNum, cardNum));
		}
		return items.toArray(new ComboItem[0]);
	}

	public static ComboItem[] getCardMediums() {
		List<ComboItem> items = chooseFirst();
		for (CardType type : ServiceFactory.getInstance().getCftCardTypeService().getAllCardTypes()) {
			items.add(new ComboItem(type.getName(), type.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}

	/** 虚拟卡 then 磁条卡. */
	public static ComboItem[] getCardMediumsOnlyVirtualAndMagnetic() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		for (String code : new String[] { "MT_VIRTUAL", "MT_MAGNETIC" }) {
			for (CardType type : ServiceFactory.getInstance().getCftCardTypeService().getAllCardTypes()) {
				if (code.equals(type.getCode())) {
					items.add(new ComboItem(type.getName(), type.getId()));
				}
			}
		}
		return items.toArray(new ComboItem[0]);
	}

	private static List<ComboItem> chooseFirst() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		items.add(new ComboItem(CHOOSE, ""));
		return items;
	}

	private static ComboItem[] withChoose(String[][] idNames) {
		List<ComboItem> items = chooseFirst();
		for (String[] idName : idNames) {
			items.add(new ComboItem(idName[1], idName[0]));
		}
		return items.toArray(new ComboItem[0]);
	}
}
