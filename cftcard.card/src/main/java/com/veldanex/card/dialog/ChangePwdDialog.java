/*
 * Shows a password-change dialog for a card and saves the new password when every check passes.
 * The constructor takes the services and the optional card number, createDialogArea builds a
 * two-column form, and okPressed validates the input in a fixed order before it writes to the card
 * service. Each failed check shows a message, moves focus to the field concerned and leaves the
 * dialog open. Only a completed save closes it.
 */
package com.veldanex.card.dialog;

import com.veldanex.server.po.Card;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.MD5Util;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class ChangePwdDialog extends CMDialog {
	
    /**
     * Upper bound on characters for each of the three password fields. setTextLimit enforces it
     * while typing, so okPressed never checks length itself.
     */
    private static int PASSWORD_LEN_LIMIT= 8;
    private String cardNum;
    private Label cardNumLabel;
    private SwipeCardModule scm;
    private Text oldPwdText;
    private Text newPwdText;
    private Text newPwdConfirmText;
    
    private ServiceFactory serviceFactory;
    private CftCardInfoService cardInfoService;
    
	IPreferenceStore store;
    /**
     * cardNum may be null or empty. In that case the card field stays editable and the user must
     * enter the number. The card service is fetched once here and reused by okPressed.
     */
    public ChangePwdDialog(Shell parent,String cardNum) {
            super(parent);
            setShellStyle(getShellStyle() | SWT.RESIZE);
            serviceFactory = ServiceFactory.getInstance();
		    cardInfoService = serviceFactory.getCftCardInfoService();
            store=WorkbenchPlugin.getDefault().getPreferenceStore();
            this.cardNum = cardNum;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
            Composite container = (Composite) super.createDialogArea(parent);
            container.getShell().setText("修改密码");
            parent.setBackgroundMode(SWT.INHERIT_FORCE);
    		container.setLayout(new GridLayout(2, false));    
    		
    		cardNumLabel = new Label(container, SWT.NONE);
        	cardNumLabel.setText("卡号");
        	scm = new SwipeCardModule(container);
        	scm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        	// A number passed in is shown and the field is disabled, so okPressed can only act on
        	// that card.
        	if(StringUtils.isNotEmpty(cardNum)){
        		scm.setText(cardNum);
        		scm.setEnabled(false);
        	}
    		Label oldPwdLabel =  new Label(container, SWT.NONE);
    		oldPwdLabel.setText("原密码");
    		oldPwdText = new Text(container,SWT.PASSWORD | SWT.BORDER);
    		oldPwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		oldPwdText.setTextLimit(PASSWORD_LEN_LIMIT);
    		Label newPwdLabel =  new Label(container, SWT.NONE);
    		newPwdLabel.setText("新密码");
    		newPwdText = new Text(container,SWT.PASSWORD | SWT.BORDER);
    		newPwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		newPwdText.setTextLimit(PASSWORD_LEN_LIMIT);
    		Label newPwdConfirmLabel =  new Label(container, SWT.NONE);
    		newPwdConfirmLabel.setText("新密码确认");
    		newPwdConfirmText = new Text(container,SWT.PASSWORD | SWT.BORDER);
    		newPwdConfirmText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		newPwdConfirmText.setTextLimit(PASSWORD_LEN_LIMIT);
    		buildListeners();
    		return container;
    }
    
    private void buildListeners(){
    	
    }
    
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		  createButton(parent, IDialogConstants.OK_ID, "修改", true);
		  createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

    /**
     * The checks run in this order: card number, old password, new password, confirmation, then
     * whether the new password and its confirmation match. The dialog closes through
     * super.okPressed only after the card is found, its type is allowed, the old password matches
     * and the save returns.
     */
    @Override
    protected void okPressed() {
            if(StringUtils.isEmpty(scm.getText())){
            	MsgDialog.openInformation(null, "提示", "请输入卡号");
            	scm.setFocus();
            	return;
            }
            if(StringUtils.isEmpty(oldPwdText.getText())){
        		MsgDialog.openInformation(null, "提示", "请输入原密码");
        		oldPwdText.setFocus();
               	return;
        	}
            if(StringUtils.isEmpty(newPwdText.getText())){
            	MsgDialog.openInformation(null, "提示", "请输入新密码");
            	newPwdText.setFocus();
            	return;
            }
            if(StringUtils.isEmpty(newPwdConfirmText.getText())){
        		MsgDialog.openInformation(null, "提示", "请输入新密码确认");
        		newPwdConfirmText.setFocus();
               	return;
        	}
            // Plain String.equals is used, so the match is exact and case-sensitive. For example,
            // "abc123" against "ABC123" is rejected.
            if(!newPwdConfirmText.getText().equals(newPwdText.getText())){
        		MsgDialog.openInformation(null, "提示", "新密码与新密码确认不一致，请重新输入");
        		newPwdConfirmText.setFocus();
               	return;
        	}
        	String cardNo=scm.getText();
    		/**卡信息是否已添加**/
    		Card card = cardInfoService.getCardByNum(cardNo);
    		if (card==null) {
    			MsgDialog.openInformation(null, "提示信息", "卡号不存在，请确认卡号");
    			scm.setFocus();
    			return;
    		}
    		
    		// A card whose type code is "MT_CPU" is turned away with a notice and no change. Every
    		// other type code goes on to the password comparison.
    		if(!"MT_CPU".equals(card.getCardType().getCode())){
    			// The typed old password is passed through MD5Util.sign and compared with the
    			// stored value. The new password is stored in that same signed form on the next
    			// step, so later comparisons stay consistent.
    			if(!MD5Util.sign(oldPwdText.getText()).equals(card.getCardPwd())){
    				MsgDialog.openError(null, "错误提示", "原密码错误");
    				oldPwdText.setFocus();
    				return;
    			}
    			card.setCardPwd(MD5Util.sign(newPwdText.getText()));
    			cardInfoService.saveOrUpdate(card);
    		} else {
    			MsgDialog.openInformation(null, "提示信息", "CPU卡不能在此修改密码");
    			return;
    		}
    		MsgDialog.openInformation(null, "成功提示", "密码修改成功");
    		super.okPressed();
    }
    
	@Override
	protected Point getInitialSize() {
		// Fixed 250 by 250 size. getInitialLocation calls this again for its centering arithmetic.
		return new Point(250, 250);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Centres the dialog on the active workbench window. For a window at x=100 with width
        // 1000, x = 100 + (1000 - 250) / 2 = 475. If the window is narrower than 250, the offset
        // becomes negative.
        int x = shell.getLocation().x+(shell.getBounds().width - getInitialSize().x) / 2;
        int y = shell.getLocation().y+(shell.getBounds().height - getInitialSize().y) / 2;      
        Point location = new Point(x, y);
        return location;
	}
    
}
