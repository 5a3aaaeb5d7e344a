package com.veldanex.card.view;

import com.veldanex.card.dialog.CardProductDialog;
import com.veldanex.card.view.provider.CardProductTableLabelProvider;
import com.veldanex.card.view.provider.ContentProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardInfoService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * A view for card products: a fixed-width query and operations panel on the left, and a results
 * table filling the rest on the right.
 */
public class CardProductView extends CMViewPart
{
  private Text queryNameTxt;
  private CMCombo queryCardPlanCombo;
  private Text queryCardNumDigitText;
  private Menu rightMouseMenu;
  
  private CftCardInfoService cardInfoService;
  
  /**
   * The product service goes into the inherited base service, which initDelete uses to remove
   * rows. The card info service is only used to check whether a product is still in use before
   * deleting it.
   */
  public CardProductView()
  {
    this.cftBaseService = this.serviceFactory.getCftCardProductService();
    this.cardInfoService = this.serviceFactory.getCftCardInfoService();
  }
  
  public void createComposite(Composite parent)
  {
    this.composite = new CMComposite(parent, 16777216, true);
    
    GridLayout gridLayout = new GridLayout(2, false);
    this.composite.setLayout(gridLayout);
    this.composite.setLayoutData(new GridData(1808));
    

    // The 250 width hint keeps the left panel narrow so the table gets the remaining width.
    Composite dataCom = new CMComposite(this.composite, 0, true);
    GridLayout data_GridLayout = new GridLayout();
    data_GridLayout.numColumns = 1;
    dataCom.setLayout(data_GridLayout);
    GridData compGd = new GridData(1042);
    compGd.widthHint = 250;
    dataCom.setLayoutData(compGd);
    
    Group queryGroup = new Group(dataCom, 0);
    queryGroup.setText("查询");
    GridLayout queryGridLayout = new GridLayout();
    queryGridLayout.numColumns = 2;
    queryGroup.setLayout(queryGridLayout);
    GridData gridData = new GridData(768);
    queryGroup.setLayoutData(gridData);
    // This layout data is only applied to the product name field.
    GridData queryGroupGridData = new GridData(768);
    
    Label queryLabel = new Label(queryGroup, 0);
    queryLabel.setText("产品名称");
    

    this.queryNameTxt = new Text(queryGroup, 2048);
    this.queryNameTxt.setLayoutData(queryGroupGridData);
    
    Label queryCardPlanLabel = new Label(queryGroup, 0);
    queryCardPlanLabel.setText("卡方案");
    
    ComboItem[] comboItems = ComboItemList.getCardPlans();
    this.queryCardPlanCombo = new CMCombo(queryGroup, 8, comboItems, false);
    
    Label queryCardNumDigitLabel = new Label(queryGroup, 0);
    queryCardNumDigitLabel.setText("标识号");
    
    this.queryCardNumDigitText = new Text(queryGroup, 2048);
    
    this.queryBtn = new CMButton(queryGroup, 0, "查询");
    
    this.operateGroup = new Group(dataCom, 0);
    this.operateGroup.setText("操作");
    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.numColumns = 3;
    this.operateGroup.setLayout(gridLayout1);
    this.operateGroup.setLayoutData(new GridData(768));
    this.deleteBtn = new CMButton(this.operateGroup, 0, "删除");
    this.newBtn = new CMButton(this.operateGroup, 0, "新增");
    this.modifyBtn = new CMButton(this.operateGroup, 0, "修改");
    
    this.tableViewer = new TableViewer(this.composite, 67618);
    
    this.table = this.tableViewer.getTable();
    this.table.setLinesVisible(true);
    this.table.setHeaderVisible(true);
    this.table.setLayoutData(new GridData(1808));
    
    this.allCheckColumn = new CMTableColumn(this.table, 0, 16777216, false, 50, "全选");
    
    // Width 0 keeps the ID column hidden while still giving it a column index.
    new CMTableColumn(this.table, 0, 16777216, false, 0, "ID");
    // The property names here ("name", "plan", "cardNumDigit") must match properties of this.po
    // for the column to be bound.
    new CMTableColumn(this.table, 0, 16777216, true, 200, "产品名称", this.po, "name", this);
    new CMTableColumn(this.table, 0, 16777216, true, 200, "方案名称", this.po, "plan", this);
    new CMTableColumn(this.table, 0, 16777216, true, 200, "标识号", this.po, "cardNumDigit", this);
    

    this.tableViewer.setLabelProvider(new CardProductTableLabelProvider());
    this.tableViewer.setContentProvider(new ContentProvider());
    
    buildTableListener();
    createMenu();
  }
  
  private void buildTableListener()
  {
    // Double-click opens the same dialog, with the same flags, as the context menu's view item.
    this.table.addMouseListener(new MouseAdapterForTable(this.tableViewer)
    {
      public void mouseDoubleClick(MouseEvent e)
      {
        CardProduction cardProduction = (CardProduction)CardProductView.this.tableViewer
          .getElementAt(CardProductView.this.table.getSelectionIndex());
        CardProductDialog cardProductDialog = new CardProductDialog(
          new Shell(), cardProduction, true, false);
        cardProductDialog.open();
      }
    });
  }
  
  private void createMenu()
  {
    this.rightMouseMenu = new Menu(this.composite.getShell(), 8);
    this.table.setMenu(this.rightMouseMenu);
    
    MenuItem view = new MenuItem(this.rightMouseMenu, 8);
    view.setText("查看");
    view.addListener(13, new Listener()
    {
      public void handleEvent(Event event)
      {
        CardProduction cardProduction = (CardProduction)CardProductView.this.tableViewer
          .getElementAt(CardProductView.this.table.getSelectionIndex());
        CardProductDialog cardProductDialog = new CardProductDialog(new Shell(), 
          cardProduction, true, false);
        cardProductDialog.open();
      }
    });
  }
  

  protected void initNew()
  {
    CardProductDialog cardProductDialog = new CardProductDialog(
      new Shell(), null, false, false);
    cardProductDialog.open();
  }
  


  /**
   * Only the first selected row is edited, even when several are selected.
   */
  protected void initModify(Object[] selectedRows)
  {
    CardProduction cardProduction = (CardProduction)selectedRows[0];
    CardProductDialog cardProductDialog = new CardProductDialog(
      new Shell(), cardProduction, false, false);
    cardProductDialog.open();
  }
  

  /**
   * Only non-empty fields go into the map, so an empty map means no filter. The identifier field
   * is sent under the key "cardNo", not "cardNumDigit".
   */
  protected void initQuery()
  {
    Map<String, String> queryMap = new HashMap();
    String name = this.queryNameTxt.getText();
    if (StringUtils.isNotEmpty(name)) {
      queryMap.put("name", name);
    }
    String cardPlan = this.queryCardPlanCombo.getComboItem().getValue();
    if (StringUtils.isNotEmpty(cardPlan)) {
      queryMap.put("cardPlan", cardPlan);
    }
    String cardNo = this.queryCardNumDigitText.getText();
    if (StringUtils.isNotEmpty(cardNo)) {
      queryMap.put("cardNo", cardNo);
    }
    this.obj = queryMap;
  }
  

  /**
   * Rows are checked and removed in order. At the first product still referenced by card info, the
   * loop returns the error message, and rows before it stay removed. An empty selection returns
   * the success message.
   */
  protected String initDelete(Object[] selectedRows)
  {
    for (int i = 0; i < selectedRows.length; i++)
    {
      CardProduction cardProduction = (CardProduction)selectedRows[i];
      int count = this.cardInfoService.getTotalCardCountByProduction(cardProduction.getId());
      if (count != 0) {
        return "该卡产品类型在卡信息中已经使用，不能删除！";
      }
      // The row is removed from the store first, then from the table, so the table never drops a
      // row that is still stored.
      this.cftBaseService.remove(cardProduction);
      this.tableViewer.remove(cardProduction);
    }
    return "删除成功！";
  }
  
  /**
   * The card plan list is reloaded every time the view is activated, and the previous selection is
   * kept if its value still exists. The null check covers activation before createComposite has
   * run.
   */
  public void partActivated()
  {
    if (this.queryCardPlanCombo != null)
    {
      String value = this.queryCardPlanCombo.getComboItem().getValue();
      this.queryCardPlanCombo.changeItems(ComboItemList.getCardPlans());
      this.queryCardPlanCombo.selectValue(value);
    }
  }
}
