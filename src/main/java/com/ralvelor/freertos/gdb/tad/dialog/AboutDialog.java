package com.ralvelor.freertos.gdb.tad.dialog;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Modal window with info about NXP TAD, license info and version. */
public class AboutDialog extends TitleAreaDialog {

  /**
   * Fixed pixel size that getInitialSize returns, so the window does not size itself to fit its
   * content.
   */
  private static final int WIDTH = 600;
  private static final int HEIGHT = 180;

  public AboutDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected Point getInitialSize() {
    return new Point(WIDTH, HEIGHT);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("About " + Texts.get("General.Tad"));
  }

  @Override
  /** Override to reduce buttons to only OK button. */
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }

  @Override
  protected Control createButtonBar(Composite parent) {
    // Turning help off before the superclass builds the bar keeps the help button from being
    // added.
    setHelpAvailable(false);
    return super.createButtonBar(parent);
  }

  @Override
  /** Creating dialog contents with info inserted */
  protected Control createContents(Composite parent) {
    // The title area is created inside super.createContents, so setTitle, setMessage and
    // setTitleImage work only after this call.
    Control contents = super.createContents(parent);
    setTitle(Texts.get("General.Tad"));
    setMessage(
        String.format("%s %s", Texts.get("General.Version"), Activator.getVersionAsString()),
        IMessageProvider.NONE);
    // setting NXP title image
    setTitleImage(TadModel.NXP_LOGO_IMG);
    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // add copyright and rights notice
    Label license = new Label(area, SWT.NONE);
    license.setText(Texts.get("General.Copyright") + " " + Texts.get("General.Rights"));
    // A new 11-point font is derived from the label's default font; the label owns it and must
    // release it.
    license.setFont(
        FontDescriptor.createFrom(license.getFont())
            .setHeight(11)
            .createFont(license.getDisplay()));
    // Disposes the derived font together with the label, so each opening of the dialog does not
    // leak an OS font handle.
    license.addDisposeListener(e -> license.getFont().dispose());
    // The superclass dialog area uses a GridLayout, so GridData centers the label horizontally.
    license.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
    return area;
  }
}
