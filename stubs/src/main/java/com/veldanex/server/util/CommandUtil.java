/* Stand-in for the maker's host program: runs a command of the workbench. */
package com.veldanex.server.util;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.SerializationException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class CommandUtil {

	/**
	 * Runs a serialized command, e.g. "some.command.id(param=value)". A failure is shown in an error
	 * dialog, never thrown.
	 */
	public static void executeCommand(String serializedCommand) {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			ParameterizedCommand command = workbench.getService(ICommandService.class)
					.deserialize(serializedCommand);
			workbench.getService(IHandlerService.class).executeCommand(command, null);
		} catch (NotDefinedException | SerializationException e) {
			MsgDialog.openError(null, "命令", "命令未定义: " + serializedCommand);
		} catch (Exception e) {
			MsgDialog.openError(null, "命令", "命令执行失败: " + serializedCommand + "\n" + e.getMessage());
		}
	}
}
