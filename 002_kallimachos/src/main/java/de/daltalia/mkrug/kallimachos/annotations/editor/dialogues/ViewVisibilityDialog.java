/*
 * Dialog that lists the given parts in a table with three columns: a visibility mark, the part's
 * icon and its label. Double-clicking a row toggles that part's visibility in the workbench model
 * at once. OK saves every listed part's visibility to the preferences under its element id. Cancel
 * closes the dialog without saving, but toggles already made stay in effect. Icons for the second
 * column are cached per dialog in imageMapping.
 */
package de.daltalia.mkrug.kallimachos.annotations.editor.dialogues;

import de.daltalia.mk.kall.athen.appDelegation.util.ApplicationUtil;

import java.util.HashMap;
import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class ViewVisibilityDialog extends Dialog {

	private Composite parent;
	private EPartService partService;
	private EModelService modelService;
	private MApplication app;

	private TableViewer viewer;
	private HashMap<String, Image> imageMapping;
	/**
	 * Used as the table input and walked by okPressed. The double-click handler changes its
	 * elements in place.
	 */
	private List<MPart> visibleParts;


	public ViewVisibilityDialog(Shell parentShell, EPartService service, EModelService modelService, List<MPart> visibleParts) {
		super(parentShell);
		this.partService=service;
		this.visibleParts = visibleParts;
		this.modelService = modelService;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;
		// A fresh cache each time the dialog area is built. Keys are icon paths relative to the
		// bundle.
		this.imageMapping = new HashMap<>();
		parent.getShell().setText("Select Visibility of According Parts");
		GridLayout layout = new GridLayout(1, true);
		layout.marginBottom = 10;
		layout.marginTop = 10;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		parent.setLayout(layout);

		//Showing a Table with the visibility, icon and label of each part
		this.viewer = new TableViewer(parent, SWT.MULTI | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		// Must run after this.viewer is assigned, because createTableViewerColumn reads the field
		// rather than its parameter.
		this.createColumns(viewer);
		viewer.setContentProvider(new ArrayContentProvider());
		// The array holds the same MPart objects as the list, so a refresh shows their changed
		// state.
		viewer.setInput(this.visibleParts.toArray(new MPart[0]));
		viewer.getTable().addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// do nothing
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// toggle the visibility of the part; the Project Explorer always stays visible
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

				// getFirstElement returns null when nothing is selected. With several rows
				// selected, only the first one is toggled.
				MPart part = (MPart) selection.getFirstElement();

				// The label has no regex metacharacters, so this is an exact match; that part is
				// never toggled, nor anything when no row is selected.
				if (part == null || part.getLabel().matches("Project Explorer")) {
					return;
				} else if (part.isVisible()) {
					part.setVisible(false);
				} else {
					part.setVisible(true);
					// A part that is shown again is also flagged to be on top.
					part.setOnTop(true);
				}
				// refresh runs the label providers again, so the first column's mark follows the
				// new state.
				viewer.refresh();
			}
		});

		return parent;

	}

	/**
	 * Creates the columns of the table with their headers and label providers
	 */


	private void createColumns(TableViewer viewer) {
		// First Column: visibility
		TableViewerColumn colCheck = createTableViewerColumn("Part", 30, 0);
		colCheck.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// A null text leaves only the image in the cell.
				return null;
			}

			@Override
			public Image getImage(Object element) {
				MPart part = (MPart) element;
				if (part.isVisible()) {
					// Calls createImage on every label request. Unlike the icon column, these two
					// images are not cached.
					return ApplicationUtil.createImage("icons/correct.png");
				} else {
					return ApplicationUtil.createImage("icons/error.png");
				}
			}
		});


		// Second Column: Icon
		TableViewerColumn colIcon = createTableViewerColumn("Icon", 30, 1);
		colIcon.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return null;
			}

			@Override
			public Image getImage(Object element) {
				Image partIcon = null;
				MPart part = (MPart) element;
				String iconURI = part.getIconURI();
				// Parts without an icon URI get the same image as the visible mark.
				if (iconURI == null) {
					return ApplicationUtil.createImage("icons/correct.png");
				}

				// Keeps the last two path segments. For example, platform:/plugin/x/icons/part.png
				// gives icons/part.png, which is then loaded through createImage and cached under
				// that key.
				String[] split = iconURI.split("/");
				String path = split[split.length-2] + "/" + split[split.length-1];
				if (imageMapping.containsKey(path)) {
					partIcon = imageMapping.get(path);
				} else {
					partIcon = ApplicationUtil.createImage(path);
					imageMapping.put(path, partIcon);
				}
				return partIcon;
			}
		});


		// Third Column: Name
		TableViewerColumn colName = createTableViewerColumn("Part", 100, 2);
		colName.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				MPart part = (MPart) element;
				return part.getLabel();
			}

		});

	}

	/**
	 * Creates a single column of the table
	 */

	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		// Each call adds a column to the right of those already created.
		final TableViewerColumn viewerColumn = new TableViewerColumn(this.viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(getSelectionAdapter(column, colNumber));
		return viewerColumn;
	}

	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Marks the clicked column as the table's sort column, which shows the sort
				// indicator on its header, and then refreshes the table.
				ViewVisibilityDialog.this.viewer.getTable().setSortColumn(column);
				ViewVisibilityDialog.this.viewer.refresh();
			}
		};
	}

	/**
	 * This method is a callback function which must be overriden when pressing the OK Button in the
	 * Dialog
	 */

	@Override
	protected void okPressed() {
		// save the current visibility of the parts in the preferences
		for (MPart part : this.visibleParts) {
			// Writes the string "true" or "false" under the part's element id.
			ApplicationUtil.saveToPreferences(part.getElementId(), String.valueOf(part.isVisible()));
		}
		setReturnCode(OK);
		// The code set just before means that open() returns OK once the dialog has closed.
		close();
	}

}
