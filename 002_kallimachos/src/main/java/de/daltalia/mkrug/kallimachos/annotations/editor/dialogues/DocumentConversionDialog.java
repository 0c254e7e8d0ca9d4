/*
 * Dialog that converts every file of one format in an input folder into another format in an
 * output folder. createDialogArea builds the form. Choosing an input format refills the output
 * list with the targets that DocumentFormatUtil reports for it. On OK, okPressed checks the input,
 * then convertFiles converts and writes each matching file before the dialog closes. If the input
 * is invalid, the dialog stays open.
 */
package de.daltalia.mkrug.kallimachos.annotations.editor.dialogues;

import de.daltalia.mk.kall.athen.projectExplorer.conversion.ADocument;
import de.daltalia.mk.kall.athen.projectExplorer.conversion.DocumentFormatUtil;
import de.daltalia.mk.kall.athen.projectExplorer.conversion.EFormat;
import de.daltalia.mk.kall.athen.projectExplorer.conversion.UnsupportedDocument;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The DocumentConversionDialog class represents a dialog for converting documents in this software
 * solution. It extends the Dialog class and provides the necessary functionality to convert
 * documents.
 */
public class DocumentConversionDialog extends Dialog {

	/**
	 * Read by inputIsValid and okPressed. The combos hold EFormat toString values, which okPressed
	 * turns back into constants with valueOf.
	 */
	private Text txtFolderIn;
	private Text txtFolderOut;
	private Combo cbFormatIn;
	private Combo cbFormatOut;

	/**
	 * Constructor to create a DocumentConversionDialog.
	 * 
	 * @param parentShell
	 *            the parent shell of the dialog
	 */
	public DocumentConversionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three cells per row: label, field and Browse button. The format rows put an empty label
		// in the third cell.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 15;
		layout.verticalSpacing = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		composite.setLayout(layout);

		Label lbFolderIn = new Label(composite, SWT.NONE);
		lbFolderIn.setText("Input Folder:");
		txtFolderIn = new Text(composite, SWT.BORDER);
		GridData datatfi = new GridData();
		datatfi.widthHint = 200;
		datatfi.grabExcessHorizontalSpace = true;
		txtFolderIn.setLayoutData(datatfi);
		Button btFolderIn = new Button(composite, SWT.PUSH);
		btFolderIn.setText("Browse...");

		Label lbFolderOut = new Label(composite, SWT.NONE);
		lbFolderOut.setText("Output Folder:");
		txtFolderOut = new Text(composite, SWT.BORDER);
		GridData datatfo = new GridData();
		datatfo.widthHint = 200;
		datatfo.grabExcessHorizontalSpace = true;
		txtFolderOut.setLayoutData(datatfo);
		Button btFolderOut = new Button(composite, SWT.PUSH);
		btFolderOut.setText("Browse...");

		Label lbFormatIn = new Label(composite, SWT.NONE);
		lbFormatIn.setText("Input Format:");
		cbFormatIn = new Combo(composite, SWT.READ_ONLY);
		// Offers every EFormat except UNSUPPORTED_FORMAT. Because they are collected into a Set,
		// the list order is unspecified rather than the enum's declaration order.
		Set<String> collect = Arrays.asList(EFormat.values()).stream()
				.filter(format -> !format.equals(EFormat.UNSUPPORTED_FORMAT)).map(format -> format.toString())
				.collect(Collectors.toSet());
		cbFormatIn.setItems(collect.toArray(new String[0]));
		GridData datacfi = new GridData();
		datacfi.widthHint = 180;
		datacfi.grabExcessHorizontalSpace = true;
		cbFormatIn.setLayoutData(datacfi);
		// Empty filler cell, so the Output Format label starts a new row in the first column.
		new Label(composite, SWT.NONE);

		Label lbFormatOut = new Label(composite, SWT.NONE);
		lbFormatOut.setText("Output Format:");
		// Starts with no items. Only the input combo's listener fills it.
		cbFormatOut = new Combo(composite, SWT.READ_ONLY);
		GridData datacfo = new GridData();
		datacfo.widthHint = 180;
		datacfo.grabExcessHorizontalSpace = true;
		cbFormatOut.setLayoutData(datacfo);
		new Label(composite, SWT.NONE);

		btFolderIn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser opens at the path already typed. open returns null on Cancel, and
				// then the field keeps its text.
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
				dialog.setFilterPath(txtFolderIn.getText());
				String reVal = dialog.open();
				if (reVal != null) {
					txtFolderIn.setText(reVal);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not needed
			}
		});
		btFolderOut.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
				dialog.setFilterPath(txtFolderOut.getText());
				String reVal = dialog.open();
				if (reVal != null) {
					txtFolderOut.setText(reVal);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not needed
			}
		});
		cbFormatIn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index is -1 when nothing is selected. In that case the output list is
				// emptied.
				int selection = cbFormatIn.getSelectionIndex();
				if (selection >= 0) {
					EFormat source = EFormat.valueOf(cbFormatIn.getItem(selection));
					Collection<EFormat> targets = DocumentFormatUtil.getPossibleTargetFormats(source);
					Set<String> set = targets.stream().filter(format -> !format.equals(EFormat.UNSUPPORTED_FORMAT))
							.map(format -> format.toString()).collect(Collectors.toSet());
					// setItems drops the old items and their selection, so a new input format
					// forces the user to choose the output format again.
					cbFormatOut.setItems(set.toArray(new String[0]));
				} else {
					cbFormatOut.setItems(new String[0]);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not needed
			}
		});

		return parent;
	}

	/**
	 * method to override standard behaviour when OK is pressed.
	 */
	@Override
	protected void okPressed() {
		// Returning without calling super keeps the dialog open so the user can correct the
		// fields.
		if (!inputIsValid()) {
			return;
		}

		File sourceFolder = new File(txtFolderIn.getText());
		File targetFolder = new File(txtFolderOut.getText());
		// inputIsValid has already checked that both selection indices are at least 0, so getItem
		// receives a valid index.
		EFormat sourceFormat = EFormat.valueOf(cbFormatIn.getItem(cbFormatIn.getSelectionIndex()));
		EFormat targetFormat = EFormat.valueOf(cbFormatOut.getItem(cbFormatOut.getSelectionIndex()));

		// The conversion runs synchronously before the dialog closes, so its warning and summary
		// boxes appear on top of it.
		convertFiles(sourceFolder, targetFolder, sourceFormat, targetFormat);

		super.okPressed();
	}

	/**
	 * Convert files from the source folder to the target folder with the specified formats.
	 * 
	 * @param sourceFolder
	 *            the source folder containing the files to convert
	 * @param targetFolder
	 *            the target folder where the converted files will be stored
	 * @param sourceFormat
	 *            the format of the files to convert
	 * @param targetFormat
	 *            the target format to convert to
	 */
	private void convertFiles(File sourceFolder, File targetFolder, EFormat sourceFormat, EFormat targetFormat) {
		// Counts only the files that were serialized. Failed conversions are warned about but not
		// counted.
		int successfullConversions = 0;

		for (File sourceFile : sourceFolder.listFiles()) {
			// Skips subfolders and any file whose detected format differs from the chosen source
			// format, without telling the user.
			if (!sourceFile.isDirectory() && sourceFormat.equals(DocumentFormatUtil.determineFormat(sourceFile))) {
				ADocument result = DocumentFormatUtil.convertDocument(sourceFile, sourceFormat, targetFormat);
				// An UnsupportedDocument result marks a failed conversion. The loop shows one
				// warning per such file and goes on with the rest.
				if (result instanceof UnsupportedDocument) {
					MessageDialog.openWarning(getShell(), "Conversion problem",
							sourceFile.getName() + " could not be converted.");
				} else {
					// The converted file keeps the source file's base name and takes the target format's extension.
					String baseName = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf('.'));
					// lastIndexOf keeps inner dots: a file named a.b.src gives a base name of a.b,
					// and the new name is that plus a dot and the lowercased constant name.
					File targetFile = new File(targetFolder, baseName + "." + targetFormat.name().toLowerCase());
					result.serialize(targetFile);
					successfullConversions++;
				}
			}
		}
		// Shown after every run, even when the count is 0.
		MessageDialog.openInformation(getShell(), "Conversion complete",
				successfullConversions + " files have been successfully converted.");
	}

	/**
	 * Check if the input provided in the DocumentConversionDialog is valid.
	 * 
	 * @return true if the input is valid, false otherwise
	 */
	private boolean inputIsValid() {
		// The checks run in order (input folder, output folder, both selections), and the first
		// one that fails returns false.
		File fileIn = new File(txtFolderIn.getText());
		if (!fileIn.exists() || !fileIn.isDirectory()) {
			// TODO errormessage
			return false;
		}
		File fileOut = new File(txtFolderOut.getText());
		if (!fileOut.exists() || !fileOut.isDirectory()) {
			// TODO errormessage
			return false;
		}
		if (cbFormatIn.getSelectionIndex() < 0 || cbFormatOut.getSelectionIndex() < 0) {
			// TODO errormessage
			return false;
		}
		return true;
	}

}
