/*
 * Eclipse view part that shows debugger data either in one tree or in a parent tree above a child
 * tree split by a sash, inside a stack layout that swaps between the trees, a fetching-data
 * progress page and a message page. A page part listener tracks whether the view is visible and,
 * when it becomes visible while the model is ready and the view is not paused, asks the controller
 * for data. Callers push results back through refreshData, clearData, enableAllViewers and
 * showMessage, each of which schedules UI jobs under one shared rule so they run in order on the
 * UI thread. Subclasses must fill parentColumns and childColumns before createPartControl, because
 * the trees read the column lists only when they are built.
 */
package com.ralvelor.freertos.gdb.tad.view;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryDataStatus;
import com.ralvelor.freertos.gdb.tad.controller.TadViewController;
import com.ralvelor.freertos.gdb.tad.logger.Log;
import com.ralvelor.freertos.gdb.tad.logger.LogType;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.action.AboutDialogAction;
import com.ralvelor.freertos.gdb.tad.view.action.PauseViewAction;
import com.ralvelor.freertos.gdb.tad.view.action.SaveToClipboard;
import com.ralvelor.freertos.gdb.tad.view.action.SaveToFileAction;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;
import com.ralvelor.freertos.gdb.tad.view.providers.TadBarGraphProvider;
import com.ralvelor.freertos.gdb.tad.view.providers.TadEditingSupport;
import com.ralvelor.freertos.gdb.tad.view.providers.TadItemColumnLabelProvider;
import com.ralvelor.freertos.gdb.tad.view.providers.TadItemsViewerComparator;
import com.ralvelor.freertos.gdb.tad.view.providers.TadTreeContentProvider;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public abstract class TadView extends ViewPart {

	/**
	 * Fixed at construction; createPartControl reads it to build either one tree or two.
	 */
	private TadViewType viewType;
	/**
	 * LinkedHashMap keeps PARENT ahead of CHILD, so the context menus and refresh jobs handle the
	 * parent tree first; the map is emptied when the parent composite is disposed.
	 */
	private Map<TadViewViewerType, TreeViewer> viewers;
	protected List<TadColumn> parentColumns;
	/**
	 * Read only for the CHILD tree, so only a DOUBLE view uses it.
	 */
	protected List<TadColumn> childColumns;
	/**
	 * Sash split for a DOUBLE view; SAME unless the two-argument constructor supplies another
	 * weight.
	 */
	private TadDoubleViewWeight doubleViewWeight;

	private IPartListener2 partListener;
	/**
	 * Set by the part listener on partVisible and partHidden.
	 */
	private boolean visible;

	private Composite parentComposite;
	private Composite progressViewComposite;
	private Composite messageViewComposite;
	private CLabel messageLabel;
	private Label messageDescLabel;
	private Text exceptionText;
	private Composite tadViewComposite;

	/**
	 * Shows exactly one of tadViewComposite, progressViewComposite or messageViewComposite at a
	 * time, chosen through topControl.
	 */
	private StackLayout layout;

	/**
	 * Created lazily by getController, so every caller shares one controller per view.
	 */
	private TadViewController viewController;

	/**
	 * Column index that was sorting when a tree was last disabled; both trees share it, and
	 * enableViewer restores it.
	 */
	private int previousSortColumn;
	/**
	 * Last row picked in the parent tree; reselecting the same row does not reset the child tree.
	 */
	private TadItem previouslySelectedItem;
	
	/**
	 * Null until createPartControl runs, so showMessage, enableAllActions and refreshData depend
	 * on it having run.
	 */
	private Action saveToFile;
	/**
	 * Its checked state is the paused flag read by isViewPaused.
	 */
	private Action pauseView;

	/**
	 * Every UI job of this view holds this rule, so the jobs run one at a time in the order they
	 * are scheduled: a later selection or page switch is not undone by an earlier refresh.
	 */
	private final ISchedulingRule jobRule = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			// Identity only: the rule contains and conflicts with itself alone, so only jobs
			// carrying this exact rule are serialized.
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	/**
	 * Subclasses return the concrete view, which is handed to the controller when it is created.
	 */
	protected abstract TadView getTadView();
	
	// constructor with enum type (single or double view)
	public TadView(TadViewType type) {
		this.viewType = type;
		this.doubleViewWeight = TadDoubleViewWeight.SAME;
		this.viewers = new LinkedHashMap<TadViewViewerType, TreeViewer>();
		this.parentColumns = new LinkedList<TadColumn>();
		this.childColumns = new LinkedList<TadColumn>();
		this.previousSortColumn = 0;
		this.previouslySelectedItem = null;
	}
	
	// weight is the split between the two panes of a DOUBLE view
	public TadView(TadViewType type, TadDoubleViewWeight weight) {
		this(type);
		this.doubleViewWeight = weight;
	}

	/**
	 * Not synchronized; createPartControl makes the first call before any widgets exist.
	 */
	public TadViewController getController() {
		if (viewController == null) {
			viewController = new TadViewController(getTadView());
		}
		return viewController;
	}
	
	public Map<TadViewViewerType, TreeViewer> getTreeViewers() {
		return viewers;
	}

	@Override
	public void createPartControl(final Composite parent) {
		partListener = new IPartListener2() {

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// getPart(false) does not restore the part; the check keeps events for other views
				// from changing this one.
				if (TadView.this.equals(partRef.getPart(false))) {
					setVisible(true);
					// The progress page appears only when the controller has no data yet, so
					// refreshing existing data leaves the tree on screen.
					if (Activator.getTadModel().isTadReady() && !isViewPaused()) {
						if (!getController().isDataReady()) {
							showProgressBar();
						}
						getController().requestData();
					}
				}
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				if (TadView.this.equals(partRef.getPart(false))) {
					setVisible(false);
				}
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			/**
			 * This method needs to be implemented for this listener, but it is
			 * not used
			 */
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}
		};
		this.getSite().getPage().addPartListener(partListener);

		// On dispose, emptying the map stops later refreshData and clearData calls from scheduling
		// jobs, and the listener and controller are released.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				viewers.clear();
				getSite().getPage().removePartListener(partListener);
				getController().dispose();
			}
		});

		getController();

		this.parentComposite = new Composite(parent, SWT.NONE);
		layout = new StackLayout();
		this.parentComposite.setLayout(layout);

		tadViewComposite = new Composite(this.parentComposite, SWT.NONE);
		tadViewComposite.setLayout(new FillLayout());

		// Loading page: a label over an indeterminate bar that fills the width.
		progressViewComposite = new Composite(this.parentComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		progressViewComposite.setLayout(gridLayout);
		Label label = new Label(progressViewComposite, SWT.NONE);
		label.setText(Texts.get("Info.FetchingData"));
		ProgressBar bar = new ProgressBar(progressViewComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Message page: a centred status heading with an icon, a wrapped description and a
		// read-only scrolling box that only ERROR makes visible.
		messageViewComposite = new Composite(parentComposite, SWT.NONE);
		GridLayout messageLayout = new GridLayout();
		messageLayout.numColumns = 1;
		messageViewComposite.setLayout(messageLayout);
		messageLabel = new CLabel(messageViewComposite, SWT.CENTER);
		messageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		messageDescLabel = new Label(messageViewComposite, SWT.CENTER | SWT.WRAP);
		messageDescLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		exceptionText = new Text(messageViewComposite, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		exceptionText.setLayoutData(new GridData(GridData.FILL_BOTH));

		switch (viewType) {
		case SINGLE:
			Composite singleViewComposite = new Composite(tadViewComposite, SWT.NONE);
			// SINGLE stores only the PARENT entry, so viewers.get(CHILD) returns null in
			// enableAllViewers.
			final TreeViewer viewer = createTreeViewer(singleViewComposite, this.parentColumns);
			viewer.setContentProvider(new TadTreeContentProvider(TadViewViewerType.PARENT));
			viewers.put(TadViewViewerType.PARENT, viewer);
			break;
		case DOUBLE:
			SashForm sashForm = new SashForm(tadViewComposite, SWT.VERTICAL);
			sashForm.setBackground(sashForm.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			
			Composite parentViewComposite = new Composite(sashForm, SWT.NONE);
			final TreeViewer parentViewer = createTreeViewer(parentViewComposite, this.parentColumns);
			
			Composite childViewComposite = new Composite(sashForm, SWT.NONE);
			final TreeViewer childViewer = createTreeViewer(childViewComposite, this.childColumns);
			// SashForm needs one weight per child, so the weights are set only after both panes
			// exist.
			sashForm.setWeights(this.doubleViewWeight.getWeight());

			// Picking a child row uses its parent as the active item: clicking row A or A's child
			// A1 both set the child tree's input to A, enabled only if A has child items.
			parentViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					if (childViewer == null)
						return;

					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						if (selection.getFirstElement() instanceof TadItem) {
							TadItem selectedItem = (TadItem) selection.getFirstElement();
							TadItem activeItem = selectedItem.isParent() ? selectedItem : selectedItem.getParent();
							if (selectedItem != null && selectedItem != previouslySelectedItem) {
								previouslySelectedItem = selectedItem; 
								enableViewer(childViewer, activeItem.hasChildItems());
								childViewer.setInput(activeItem);
							}
						}
					}
				}
			});
			parentViewer.setContentProvider(new TadTreeContentProvider(TadViewViewerType.PARENT));
			childViewer.setContentProvider(new TadTreeContentProvider(TadViewViewerType.CHILD));
			viewers.put(TadViewViewerType.PARENT, parentViewer);
			viewers.put(TadViewViewerType.CHILD, childViewer);
			break;
		}
		
		IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();
		final Shell parentShell = getViewSite().getShell();
		
		pauseView = new PauseViewAction(this);
		// Both actions stay disabled until enableAllActions or refreshData turns them on.
		pauseView.setEnabled(false);
		pauseView.setChecked(false);
		toolbar.add(pauseView);

		toolbar.add(new Separator());

		// The action is given this same viewers map, not a copy, so it sees every tree stored
		// above.
		saveToFile = new SaveToFileAction(parentShell, getTitle(), viewers);
		saveToFile.setEnabled(false);
		toolbar.add(saveToFile);


		toolbar.add(new AboutDialogAction(parentShell));
		
		/**
		* To add a context menu to all the trees (parent and child)
		**/
		for (final TreeViewer viewer : viewers.values()) {
			MenuManager menuMgr = new MenuManager();
			// The menu is rebuilt each time it opens, adding a clipboard action bound to this
			// tree.
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				@Override
				public void menuAboutToShow(IMenuManager manager) {
					manager.add(new SaveToClipboard(parentShell, viewer));
				}
			});
			viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getTree()));
		}
		/**
		* End of context menu 
		**/
		

		// show the tadView
		showTadView();
	}

	/**
	 * Builds a tree with one column per TadColumn, sized by the column's weight through
	 * TreeColumnLayout, and returns it disabled; refreshData or enableAllViewers enables it later.
	 */
	private TreeViewer createTreeViewer(Composite composite, List<TadColumn> columns) {
		TreeColumnLayout layout = new TreeColumnLayout();
		composite.setLayout(layout);

		final TreeViewer viewer = new TreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		final Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// One read-only editor shared by every column of this tree.
		final TextCellEditor cellEditor = new TextCellEditor(tree, SWT.READ_ONLY);
		
		 // set columns for input tree
		for (final TadColumn column : columns) {
			TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
			TreeColumn treeColumn = viewerColumn.getColumn();
			layout.setColumnData(treeColumn, new ColumnWeightData(column.getWeight()));
			treeColumn.setText(column.getName());
			treeColumn.setToolTipText(column.getTooltip());

			viewerColumn.setEditingSupport(new TadEditingSupport(viewer, cellEditor, column));

			// sorting
			treeColumn.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// clicking the current sort column again toggles the direction
					TreeColumn selectedColumn = (TreeColumn) e.getSource();

					// Example: the first click on a column sorts DOWN, a second click on it gives
					// UP, and clicking another column starts again at DOWN; the comparator is
					// replaced on every click.
					if (tree.getSortColumn() == selectedColumn) {
						tree.setSortDirection(tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
					} else {
						tree.setSortColumn(selectedColumn);
						tree.setSortDirection(SWT.DOWN);
					}
					viewer.setComparator(new TadItemsViewerComparator(column));
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			// set label provider with bar graphic
			TadBarGraphProvider barGraphProvider = column.getStyledCell();
			// Columns with a bar graph provider get it configured with the column's dependency, id
			// and name; all other columns get the plain label provider.
			if (barGraphProvider != null) {	
				barGraphProvider.setDependency(column.getDependency());
				barGraphProvider.setColumnId(column.getId());
				barGraphProvider.setColumnName(column.getName());
				viewerColumn.setLabelProvider(barGraphProvider);
			} else 
				viewerColumn.setLabelProvider(new TadItemColumnLabelProvider(column));
		}
		// Lets the label providers supply per-cell tool tips.
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.getControl().setEnabled(false);
		return viewer;
	}

	/**
	 * Schedules a UI job of this view under the view's rule, as a system job that the progress UI
	 * does not show.
	 */
	private void schedule(Job job) {
		// System and non-user, so these jobs never show up in the progress UI.
		job.setRule(jobRule);
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
	}

	/**
	 * The page switch runs in a UIJob, so any thread can call this. The null checks cover calls
	 * made before createPartControl.
	 */
	private void showPage(final Composite composite) {
		Job job = new UIJob("Show page") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Widgets are null before createPartControl, in which case the job does nothing.
				if (parentComposite != null && layout != null && composite != null) {
					layout.topControl = composite;
					parentComposite.layout();
				}
				return Status.OK_STATUS;
			}
		};
		schedule(job);
	}

	/**
	 * The message page is filled and shown inside the UI job, while the toolbar actions are
	 * disabled right away on the calling thread.
	 */
	public void showMessage(final TadFactoryDataStatus dataStatus, final String message) {
		Job job = new UIJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (parentComposite != null && layout != null && messageViewComposite != null
						&& message != null) {
					// The status name, capitalized, becomes the heading.
					messageLabel.setText(Auxiliary.capitalize(dataStatus.toString()));
					messageDescLabel.setText(message);
					exceptionText.setVisible(false);

					switch (dataStatus) {
					// SUCCESS has no message page: the job logs an error and cancels, leaving the
					// current page on screen.
					case SUCCESS:
						Logger.error(Texts.get("Error.ShowMessage"));
						return Status.CANCEL_STATUS;
					case ERROR:
						messageLabel.setImage(TadModel.ERROR_IMG);
						if (dataStatus == TadFactoryDataStatus.ERROR) {
							exceptionText.setVisible(true);
							// show the most recent exception from the log
							Log []logs = Logger.getLogs();
							for (int i = logs.length - 1; i >= 0; i--) {
								if (logs[i].getType() == LogType.EXCEPTION) {
									exceptionText.setText(logs[i].toString());
									break;
								}
							}
						}
						break;
					case WARNING:
						messageLabel.setImage(TadModel.WARNING_BIG_IMG);
						break;
					case INFORMATION:
						messageLabel.setImage(TadModel.INFORMATION_IMG);
						break;
					default:
						break;
					}

					layout.topControl = messageViewComposite;
					parentComposite.layout();
				}
				return Status.OK_STATUS;
			}
		};
		schedule(job);

		saveToFile.setEnabled(false);
		pauseView.setEnabled(false);
		pauseView.setChecked(false);
	}
	
	public void showProgressBar() {
		showPage(progressViewComposite);
	}

	public void showTadView() {
		showPage(tadViewComposite);
	}

	public boolean isVisible() {
		return this.visible;
	}

	private void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}

	public boolean isViewPaused() {
		// Valid only after createPartControl has created the action.
		return pauseView.isChecked();
	}

	public void enableAllActions(boolean enable) {
		saveToFile.setEnabled(enable);
		pauseView.setEnabled(enable);
		// Disabling also unchecks pause, so a disabled view is never left paused.
		if (!enable) {
			pauseView.setChecked(false);
		}
	}
	
	/**
	 * Each tree gets the same data as input in its own job, and its PARENT or CHILD content
	 * provider picks what it shows.
	 */
	public void refreshData(final Object data, final boolean enabled) {
		for (final TreeViewer viewer : viewers.values()) {
			UIJob job = new UIJob("Refresh " + getTitle()) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					viewer.setInput(data);
					viewer.getControl().setEnabled(enabled);
					return Status.OK_STATUS;
				}
			};
			schedule(job);
		}
		enableAllActions(enabled);
		if (!enabled) {
			pauseView.setChecked(false);
		}
	}

	public void clearData() {
		for (final Viewer v : viewers.values()) {
			UIJob job = new UIJob("Clear " + getTitle()) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// A null input empties the tree.
					v.setInput(null);
					return Status.OK_STATUS;
				}
			};
			schedule(job);
		}
	}
	
	public void enableAllViewers(final boolean enable) {
		final TreeViewer viewer = viewers.get(TadViewViewerType.PARENT);
		final TreeViewer childViewer = viewers.get(TadViewViewerType.CHILD);
		// In a SINGLE view childViewer is null and only the parent tree changes.
		UIJob job = new UIJob((enable ? "Enable " : "Disable ") + getTitle()) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				enableViewer(viewer, enable);
				Tree tree = viewer.getTree();
				if (childViewer != null) {			
					enableViewer(childViewer, enable);
					// select the first valid item on the parent tree and show its children
					if (enable && tree.getItems().length > 0) {
						for (TreeItem treeItem : tree.getItems()) {
							// Every top-level row's data is cast to TadItem; invalid rows are
							// skipped until one valid row is found.
							TadItem item = (TadItem) treeItem.getData();
							if (item.isValid()) {
								tree.setSelection(treeItem);
								childViewer.setInput(item);
								enableViewer(childViewer, item.hasChildItems());
								break;
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		schedule(job);
	}
	
	// enables/disables the tree; the sort column is remembered on disable
	// and restored on enable

	public void enableViewer(TreeViewer viewer, boolean enable) {
			final Tree tree = viewer.getTree();
			if (enable) {
				if (tree.getColumnCount() > previousSortColumn) {
					tree.setSortColumn(tree.getColumn(previousSortColumn));
				} else {
					tree.setSortColumn(null);
				}	
				tree.setSortDirection(SWT.UP);
			} else {
				if (tree.getSortColumn() != null) {
					int index = 0;
					for (TreeColumn column : tree.getColumns()) {
						if (column.getText().equals(tree.getSortColumn().getText())) {
							previousSortColumn = index;
							break;
						}
						index++;
					}
				}
				tree.setSortColumn(null);
				tree.setSortDirection(SWT.NONE);
			}
			viewer.getControl().setEnabled(enable);
	}

	@Override
	public void setFocus() {
	}
}
