package com.pelrara.sametime.guiutils.misc;

import java.util.EventListener;

/**
 * Told when a UbqDialog closes: the index of the button that closed it (-1 when closed without a
 * button) and the state of its checkbox.
 */
public interface UbqDialogListener extends EventListener
{
  public void ubqDialogClosed(UbqDialog dialog, int pressedButton, boolean checkBoxState);
}
