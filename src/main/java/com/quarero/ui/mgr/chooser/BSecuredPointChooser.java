/*
 * Shows a modal dialog holding a tree of a station's components, and returns the chosen items as
 * ords. The tree lists only driver containers, networks, devices, point folders and plain boolean,
 * numeric, enum and string points. openChooser turns the start ords into slot paths through
 * getChooser and builds a chooser whose Model creates Node children lazily; each Node.load asks
 * isNodeValid which slots to show. The Selection subclass passes every pick through
 * isSelectionValid, which switches the tree between single and multiple selection and keeps the
 * isFolderSelected flag across calls. The OK and Cancel commands close the enclosing dialog and
 * set result, which the opener reads after open returns to choose between ords and null.
 */
package com.quarero.ui.mgr.chooser;

import com.tridium.workbench.ord.RefFilter;
import com.tridium.workbench.ord.RefNode;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.BDriverContainer;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.point.BPointFolder;
import javax.baja.file.BITemplate;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.tree.BTree;
import javax.baja.ui.tree.TreeController;
import javax.baja.ui.tree.TreeModel;
import javax.baja.ui.tree.TreeNode;
import javax.baja.ui.tree.TreeSelection;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;
import javax.baja.workbench.ord.BIOrdChooser;

@NiagaraType
@NiagaraTopic(name="pathModified", eventType = "bajaui:WidgetEvent")
public class BSecuredPointChooser extends BEdgePane implements BIOrdChooser
{
	/**
	 * Fired by doSelectAction each time a tree node is activated, before the OK command may close
	 * the dialog.
	 */
	public final static Topic pathModified = newTopic(0, null);
	public void firePathModified(BWidgetEvent event) { fire(pathModified, event, null); }


	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSecuredPointChooser.class);
		
	/**
	 * Supplies the dialog title and the labels of the Slot and Handle toggles.
	 */
	static Lexicon lex = Lexicon.make("workbench"); //$NON-NLS-1$

	// 1 = ok, 2 = cancel
	private int result = BDialog.CANCEL;
	/**
	 * Built only by the four-argument constructor; the no-argument constructor leaves it unset.
	 */
	private BTree tree;
	private Model model;
	private RefFilter displayFilter;
	private RefFilter selectFilter;
	private BButton okButton;
	/**
	 * Slot and Handle share one toggle group, so selecting one deselects the other; getPathOrd
	 * reads which one is selected.
	 */
	private Slot slot;
	private Handle handle;
	/**
	 * Keeps the Handle choice while the toggles are disabled for a non-component focus, so
	 * setFocus can restore it when focus returns to a component.
	 */
	private boolean handleSelected;
	/**
	 * When true, a select action on a node invokes OK if it is enabled; every opener in this class
	 * sets it to true.
	 */
	private boolean selectCloses;
	private OkCommand okCommand;
	private CancelCommand cancelCommand;
	/**
	 * Set when a folder or point device extension is picked into an empty selection, and cleared
	 * when a point is picked into an empty selection.
	 */
	private boolean isFolderSelected = false;

	/**
	 * Decides whether a node may join the selection, and changes the tree's multiple-selection
	 * mode as a side effect. Plain point types are rejected only when exactly one node is already
	 * selected and a folder pick set the flag, so a folder and points are not mixed. Every other
	 * value is accepted. Example: a folder picked into an empty selection sets the flag and single
	 * mode; a point clicked next, with that one folder selected, returns false and leaves single
	 * mode on.
	 */
	protected boolean isSelectionValid(BValue value)
	{	
		if( (value instanceof BBooleanWritable) ||  (value instanceof BBooleanPoint) ||
				(value instanceof BNumericWritable) ||  (value instanceof BNumericPoint) ||
				(value instanceof BEnumWritable) ||  (value instanceof BEnumPoint) ||
				(value instanceof BStringWritable) ||  (value instanceof BStringPoint))
		{

			// Multiple selection is turned back on before the check, so several points can be
			// combined.
			tree.setMultipleSelection(true);
			if(((tree.getSelection().getNodes().length == 1) && isFolderSelected))
			{
				tree.setMultipleSelection(false);
				return false;
			}
			else
			{
				// A point chosen into an empty selection clears the folder flag.
				if(tree.getSelection().getNodes().length == 0)
				{
					isFolderSelected = false;
				}
				return true;
			}
		}
		else
		{
			// Only a folder or device extension that starts a new selection switches to single
			// mode; other non-point values, such as devices, pass without changing the mode.
			if((value instanceof BFolder) || (value instanceof BPointDeviceExt))
			{
				if(tree.getSelection().getNodes().length == 0)
				{
					tree.setMultipleSelection(false);
					isFolderSelected = true;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Filter used by Node.load to decide which child slots appear in the tree. Secured point types
	 * are hidden, plain writables are shown, and read-only plain points are shown only without a
	 * driver proxy. Driver containers, networks, plain folders and components with certain
	 * container names are shown. A device is shown when its type name is DeviceLSE or when its
	 * points, inputs or outputs children lead to a point device extension or point folder. A
	 * non-component value returns false.
	 */
	protected boolean isNodeValid(BValue valueNode)
	{ 
		boolean result = false;
		if (valueNode instanceof BComponent)
		{		
			BComponent value = valueNode.asComponent();	
			// The secured point types are excluded before any other test.
			if((value instanceof BSecuredBooleanWritable) ||  (value instanceof BSecuredBooleanPoint) ||
					(value instanceof BSecuredEnumWritable) ||  (value instanceof BSecuredEnumPoint) ||
					(value instanceof BSecuredNumericWritable) ||  (value instanceof BSecuredNumericPoint) ||
					(value instanceof BSecuredStringWritable) ||  (value instanceof BSecuredStringPoint))
			{
				return false;
			}
			
			// Type names are compared as strings, so only components whose type name equals one of
			// these eight plain types match here; subclasses with other type names fall through to
			// the container checks.
			if ((value.getType().getTypeName().equals(BBooleanWritable.TYPE.getTypeName())) ||  (value.getType().getTypeName().equals(BBooleanPoint.TYPE.getTypeName())) ||
						(value.getType().getTypeName().equals(BEnumWritable.TYPE.getTypeName())) ||  (value.getType().getTypeName().equals(BEnumPoint.TYPE.getTypeName())) ||
						(value.getType().getTypeName().equals(BNumericWritable.TYPE.getTypeName())) ||  (value.getType().getTypeName().equals(BNumericPoint.TYPE.getTypeName())) || 
						(value.getType().getTypeName().equals(BStringWritable.TYPE.getTypeName())) ||  (value.getType().getTypeName().equals(BStringPoint.TYPE.getTypeName())))
			{
				// Leases the component and loads its slots, so the proxy extension can be read in
				// the check below.
				value.lease();
				value.loadSlots();
				
				if((value.getType().getTypeName().equals(BBooleanPoint.TYPE.getTypeName())) || (value.getType().getTypeName().equals(BEnumPoint.TYPE.getTypeName())) ||
						(value.getType().getTypeName().equals(BNumericPoint.TYPE.getTypeName())) || (value.getType().getTypeName().equals(BStringPoint.TYPE.getTypeName()))) 
				{
					BControlPoint point = (BControlPoint)value;
					// A read-only point is listed only when its proxy extension is a
					// BNullProxyExt; a point bound to a driver proxy returns false and stays
					// hidden.
					if(point.getProxyExt() instanceof BNullProxyExt)
					{
						return true;
					}
					else
					{
						return false;
					}
			
				}
				else
				{
					// Writable point types are listed whatever their proxy extension.
					return true;
				}
			}
			// Names are matched case-insensitively and without regard to type, so any component
			// named, for example, "Points" qualifies.
			if((value instanceof BDriverContainer) || (value instanceof BDeviceNetwork) || 
					value.getName().equalsIgnoreCase("networkInputs") || value.getName().equalsIgnoreCase("virtualPoints") ||
					value.getName().equalsIgnoreCase("subModules") ||
					value.getName().equalsIgnoreCase("points") || value.getName().equalsIgnoreCase("inputs") ||
					value.getName().equalsIgnoreCase("outputs"))
			{
				result = true;
			}
			else
			{
				if(value instanceof BDevice)
				{
					value.loadSlots();
					// A device whose type name is DeviceLSE is shown without looking at its
					// children.
					if(value.getType().getTypeName().equals("DeviceLSE"))
					{
						result = true;
					}
					else
					{
						
						// The three lookups chain: each starts from the component the previous one
						// reached. A device with a points child that holds an inputs child ends on
						// that inputs component.
						Property points = value.getProperty("points");
						if (points != null) 
						{
							value = value.get(points).asComponent();
						}
						
						Property inputs = value.getProperty("inputs");
						if (inputs != null) 
						{
							value = value.get(inputs).asComponent();
		          		}
						
						Property outputs = value.getProperty("outputs");
						if (outputs != null) 
						{
							value = value.get(outputs).asComponent();
		          		}	          	
		          		// If none of the three properties exists, the device itself is tested
		          		// here, and it is neither type, so it stays hidden.
		          		if((value instanceof BPointDeviceExt) || (value instanceof BPointFolder))
		          		{
		          			value.loadSlots();
		          			result = true;
		          		}
				  }		  
				}
				else if(value instanceof BFolder)
				{
					result = true;
				}
			}
		}	
		// Stays false for non-components and for components that match none of the cases.
		return result;
	}
	
	/**
	 * Picks one item starting from startOrd. The modal dialog returns from open only once closed,
	 * and result, which starts as CANCEL, then decides between null and the selected ord.
	 */
	public BOrd openChooser(BWidget wb, BObject base, BOrd startOrd, Context cx)
	{
		BSecuredPointChooser browser = getChooser(wb, base, BOrdList.make(startOrd), cx, false);
		browser.selectCloses = true;
		
		// A start ord whose text contains "h:" preselects the Handle toggle, so a component pick
		// is returned through getOrdInSpace.
		if(startOrd.toString().indexOf("h:") != -1)
		{
			browser.handle.setSelected(true);
		}
		BDialog dialog = new BDialog(wb,
		lex.getText("componentChooser.title"),
		true, new BBorderPane(browser, 4, 6, 4, 6));
		dialog.setDefaultButton(browser.okButton);
		dialog.setBoundsCenteredOnOwner();
		dialog.open();
		return (browser.result == BDialog.CANCEL) ? null : browser.getSinglePathOrd();
	}
	
	/**
	 * Multi-selection form: returns an ord for every selected node, or null on cancel or when
	 * nothing is selected.
	 */
	public BOrdList openChooser(BWidget owner, BObject base, BOrdList startOrds, Context cx, boolean multi)
	{
		BSecuredPointChooser browser = getChooser(owner, base, startOrds, cx, multi);
		browser.selectCloses = true;
		BDialog dialog = new BDialog(owner,
		lex.getText("componentChooser.title"),
		true, new BBorderPane(browser, 4, 6, 4, 6));
		dialog.setDefaultButton(browser.okButton);
		dialog.setBoundsCenteredOnOwner();
		dialog.open();
		return (browser.result == BDialog.CANCEL) ? null : browser.getMultiplePathOrds();
	}
 
	/**
	 * Finds the tree root from base: a template gives its base component, a component gives the
	 * root of its space, and otherwise the station root of base's session is used. Each start ord
	 * that is neither null nor empty is resolved against base into a slot path. When the target is
	 * not a component, the owning component's path is extended by the property path or slot name.
	 * A failed resolve is logged and leaves that entry null, which the constructor skips.
	 */
	public BSecuredPointChooser getChooser(BWidget owner, BObject base, BOrdList startOrds, Context cx, boolean multiStart)
	{
		// resolve base to something cool
	    Object root = owner;
	    if (base instanceof BITemplate)
	    {
	    	root = ((BITemplate)base).getBaseComponent();
	    }
	    else
	    {
	    	if (base instanceof BComponent)
	    	{
	    		root = ((BComponent)base).getComponentSpace().getRootComponent();    	
	    	}
	    	else
	    	{
	    		BISession session = BOrd.toSession(base);
	    		if (session != null)
	    		{
	    			// resolve the station root component of the session
	    			BOrd rootOrd = BOrd.make(session.getNavOrd(), "station:|slot:/");
	    			root = (BComponent)rootOrd.resolve().get();
	    			
	    		}
	    	}
	    }
	    log.log(Level.FINEST, "getChooser - root widget " + root.toString() + ""); 
		// Same length as startOrds; entries for null or empty ords stay null.
		SlotPath[] slots = new SlotPath[startOrds.size()];
		for (int j = 0; j < startOrds.size(); ++j)
		{
			if(!(startOrds.get(j).isNull()  || startOrds.get(j).toString().isEmpty()))
			{
				try
				{
					OrdTarget target  = startOrds.get(j).resolve(base);
					BObject obj = target.get();		
					//we typically expect the obj to be a component,
					//but in some case it could be a value as well
					if (obj instanceof BComponent)
					{
						slots[j] = ((BComponent)obj).getSlotPath();
					}
					else
					{
						// make up true path on this
						BComponent b = target.getComponent();
						slots[j] = b.getSlotPath();
						javax.baja.sys.Slot s = target.getSlotInComponent();
						if (s.isProperty())
						{
							Property[] prop = target.getPropertyPathInComponent();
							String ps = prop[0].getName();
							for (int i = 1; i < prop.length; ++i)
								ps = ps + "/" + prop[i].getName();
							slots[j] = slots[j].merge(new SlotPath(ps));
						}
						else
						{
							// An action or topic slot adds only its own name.
							slots[j] = slots[j].merge(new SlotPath(s.getName()));
						}
					}
				}
				catch (Exception e)
				{
					log.log(Level.FINEST, "getChooser - Error in getChooser " + e + ""); 
					e.printStackTrace();
				}
			}
		}
		
		return getComponentChooser((BComponent)root, slots, base);
	}

	public BSecuredPointChooser getComponentChooser(BComponent root, SlotPath[] initialPath,  BObject base)
	{
		// Both filters are RefFilter.all here; Node.load still applies isNodeValid on top of the
		// display filter.
		return new BSecuredPointChooser(root, initialPath, RefFilter.all, RefFilter.all);
	}
		
	/**
	 * Open up a slot path chooser. The operation may be cancelled by
	 * closing the dialog box, in which case this method returns null.
	 *
	 * @param base   the owner widget of the dialog
	 * @param root   the component to base the chooser upon
	 * @param displayFilter filters the component slots displayed
	 * @param selectFilter  filters which component slots can be selected
	 */
	public static BOrd prompt(BWidget base, String title, BComponent root, SlotPath[] initialPath,
							  RefFilter displayFilter, RefFilter selectFilter)
	{
		BSecuredPointChooser browser = new BSecuredPointChooser(root, initialPath, displayFilter, selectFilter);
		browser.selectCloses = true;
		BDialog dialog = new BDialog(base, title, true,
			new BBorderPane(browser, 4, 6, 4, 6));
		dialog.setDefaultButton(browser.okButton);
		dialog.setBoundsCenteredOnOwner();
		dialog.open();
		return (browser.result == BDialog.CANCEL) ? null : browser.getSinglePathOrd();
	}

	/**
	 * Shortcut method which invokes:
	 * <pre>
	 * prompt(base, title, root, initialPath, RefFilter.all, RefFilter.all);
	 * </pre>
	 *
	 * @param base   the owner widget of the dialog
	 * @param root   the component to base the chooser upon
	 */
	public static BOrd prompt(BWidget base, String title, BComponent root, SlotPath[] initialPath)
	{
		return prompt(base, title, root, initialPath, RefFilter.all, RefFilter.all);
	}
	
	/**
	 * Builds no tree or buttons; the openChooser methods called on such an instance each create a
	 * separate, fully built chooser.
	 */
	public BSecuredPointChooser()
	{
		displayFilter = RefFilter.objects;
		selectFilter = RefFilter.objects;
		handleSelected = false;
		selectCloses = false;
		okCommand = new OkCommand();
		cancelCommand = new CancelCommand();
	}
		
	/** Constructor used by the prompt and chooser methods. */
	public BSecuredPointChooser(BComponent root, SlotPath[] initialPath, RefFilter displayFilter, RefFilter selectFilter)
	{
		// These values are replaced by the setDisplayFilter and setSelectFilter calls below, which
		// use the arguments.
		this.displayFilter = RefFilter.components;
		this.selectFilter = RefFilter.components;
		handleSelected = false;
		selectCloses = false;
		okCommand = new OkCommand();
		cancelCommand = new CancelCommand();
		
		// build tree
		tree = new BTree();
		tree.setModel(model = new Model(root));
		tree.setController(new Controller());
		// The custom selection sends every select through isSelectionValid and rechecks OK on each
		// updateTree.
		tree.setSelection(new Selection(this));
		tree.setMultipleSelection(true);

		// Slot starts selected, so component picks return nav ords unless Handle is chosen.
		ToggleCommandGroup group = new ToggleCommandGroup();
     	group.add(this.slot = new Slot(this));
     	group.add(this.handle = new Handle(this));
     	slot.setSelected(true);

		  BGridPane toggles = new BGridPane(1);
		  toggles.add(null, new BRadioButton(this.slot));
		  toggles.add(null, new BRadioButton(this.handle));

		BEdgePane pane = new BEdgePane();
		pane.setCenter(new BBorderPane(new BScrollPane(tree), BBorder.inset, BInsets.make(0,0,0,0)));
  		setCenter(pane);
		
		BGridPane buttons = new BGridPane(2);
		buttons.setUniformColumnWidth(true);
		buttons.setColumnAlign(BHalign.fill);
		// The OK command starts disabled and is enabled by checkEnabled, which
		// Selection.updateTree calls; openers make this button the dialog default.
		buttons.add("close", okButton = (BButton) BAbstractButton.make(okCommand, true, false));
		buttons.add("cancel", BAbstractButton.make(cancelCommand, true, false));
		setBottom(new BBorderPane(buttons, 10, 0, 10, 0));
		
		// resolve path and expand
		setDisplayFilter(displayFilter);
		setSelectFilter(selectFilter);
		// The whole block is skipped when the first entry is null, even if later entries are set;
		// only the root is then expanded.
		if(initialPath.length > 0 && initialPath[0] != null)
		{
			for (int j = 0; j < initialPath.length; ++j)
			{
				if (initialPath[j] == null) continue;
				String[] names = initialPath[j].getNames();
				Node node = (Node)model.getRoot(0);
				// Walks the names from the root and stops at the first name with no shown child. A
				// path to a filtered-out slot, such as /Drivers/Net/Hidden, selects its deepest
				// shown ancestor, Net.
				for (int i=0; i<names.length; ++i)
				{
					Node child = (Node)node.getChild(names[i]);
					if (child == null) break;
					node = child;
				}
	
				TreeNode[] path = node.getPathFromRoot();
				tree.scrollPathToVisible(path);
				TreeNode last=path[path.length-1];
				// Goes through Selection.select, so isSelectionValid may refuse the node and
				// change the selection mode.
				tree.getSelection().select(last);
				tree.getController().setFocus(tree.getSelection().getNode());
				last.setExpanded(true);
			}
		}
		else model.getRoot(0).setExpanded(true);
	}

	public BTree getTree() { return tree; }

	/**
	 * Get the selected navOrd with the chooser
	 */
	public BOrd getSinglePathOrd()
	{
		// getPathOrd returns null when this node is null.
		Node node = (Node)tree.getSelection().getNode();
		return getPathOrd(node);
	}
	
	/**
	 * Get the selected navOrds with the chooser
	 */
	public BOrdList getMultiplePathOrds()
	{
		TreeNode[] nodes = tree.getSelection().getNodes();
		if(nodes.length == 0)
		{
			return null;
		}
		BOrd[] ords = new BOrd[nodes.length];
		
		for(int i = 0; i < nodes.length; i++)
		{
			ords[i] = getPathOrd((Node) nodes[i]);
		}
		
		log.log(Level.FINEST, "getMultiplePathOrds - List of Point Ords " + ords.toString() + ""); 
		return BOrdList.make(ords);	
	}
	
	/**
	 * A component node becomes its ord directly. For any other node, names are prepended while
	 * walking up parents until a component ancestor is reached, and that slot path is appended to
	 * the ancestor's nav ord. Example: node b under node a under component C gives C's nav ord
	 * plus slot path "a/b".
	 */
	public BOrd getPathOrd(Node node)
	{
		if (node == null)
			return null;

		BObject obj = node.ref.object;
		
		// The Handle toggle affects only component nodes.
		if (handle.isSelected() && obj instanceof BComponent)
		{
			return ((BComponent)obj).getOrdInSpace();
		}		
		if (obj instanceof BComponent)
			return ((BComponent)obj).getNavOrd();

		String path = node.ref.name;
		node = (Node)node.getParent();
		obj = node.ref.object;
		while (!(obj instanceof BComponent))
		{
			path = node.ref.name + "/" + path;
			node = (Node)node.getParent();
			obj = node.ref.object;
		}
		BComponent comp = (BComponent)obj;
		return BOrd.make(comp.getNavOrd(), BOrd.make(new SlotPath(path)));
	}

	/**
	 * Get the display filter.
	 */
	public RefFilter getDisplayFilter() { return displayFilter; }

	/**
	 * Set the display filter.  This filter determines which component
	 * slots should appear in the tree.
	 */
	public void setDisplayFilter(RefFilter filter)
	{
		this.displayFilter = filter;
	}

	/**
	 * Get the select filter.
	 */
	public RefFilter getSelectFilter() { return selectFilter; }

	/**
	 * Set the select filter.  This filter determines which component
	 * slots should be selectable.
	 */
	public void setSelectFilter(RefFilter filter) { this.selectFilter = filter; }

	/**
	 * Fixed preferred size of 300 by 400.
	 */
	public void computePreferredSize() { setPreferredSize(300, 400); }

	///////////////////////////////////////////////////////////////
	// Tree Model
	///////////////////////////////////////////////////////////////

	/** Tree model rooted at a single component. */
	class Model extends TreeModel
	{
		/**
		 * The single root node wraps the root component; the nodes build their children on demand.
		 */
		public Model(BComponent root) { this.root = new Node(this, new RefNode(root)); }
		public int getRootCount() { return 1; }
		public TreeNode getRoot(int n) { return root; }
		Node root;
	}

	class Selection extends TreeSelection
	{
		Selection(BSecuredPointChooser chooser)
		{
			this.chooser = chooser;
		}
		
		/**
		 * Every select, in either mode, first passes isSelectionValid; a refused node is simply
		 * not added.
		 */
		public void select(TreeNode node)
		{
			if(chooser.tree.getMultipleSelection())
	   	    {		          
		        if(isSelectionValid(((Node)node).ref.object.asValue()))
	            super.select(node);
	   	    }
		    else
		    {
		    	if(isSelectionValid(((Node)node).ref.object.asValue()))
		            super.select(node);
		    }
		}

		public void updateTree()
		{
			// OK enablement is re-evaluated each time the tree refreshes the selection.
			super.updateTree();
			okCommand.checkEnabled();
		}
		
		private BSecuredPointChooser chooser;
	}

	/** Controller for SecuredPointChooser tree. */
	class Controller extends TreeController
	{
		
		/**
		 * Handle ords exist only for components, so focus on a non-component saves the Handle
		 * choice, forces Slot and disables Handle. Focus returning to a component re-enables
		 * Handle and restores the saved choice. While Handle is enabled, focus on a component just
		 * records its current state.
		 */
		public void setFocus(TreeNode node)
		{
			if (node != null)
			{
				BObject obj = ((Node) node).ref.object;
				if (obj instanceof BComponent)
				{
					if (!handle.isEnabled())
					{
						handle.setEnabled(true);
						if (handleSelected)
							handle.setSelected(true);
						else
							slot.setSelected(true);
					}
					else handleSelected=handle.isSelected();
				}
				else
				{
					if (handle.isEnabled())
					{
						handleSelected=handle.isSelected();
						slot.setSelected(true);
						handle.setEnabled(false);
					}
				}
			}
			super.setFocus(node);
		}

		protected void doSelectAction(TreeNode node, double x, double y)
		{
			// Listeners are told first; the dialog then closes only if OK is currently enabled.
			firePathModified(new BWidgetEvent(1, getTree()));
			if (selectCloses && okCommand.isEnabled())
				okCommand.invoke();
		}

	}

	/**
	 * Tree node over a RefNode; kids stays null until the first child access loads it once.
	 */
	class Node extends TreeNode
	{
		public Node(TreeModel model, RefNode ref) { super(model); this.ref = ref; }
		public Node(TreeNode parent, RefNode ref) { super(parent); this.ref = ref; }
		public Object getSubject() { return ref; }
		public String getText() { return ref.text; }
		public BImage getIcon() { return ref.icon; }
		/**
		 * An unloaded node claims children so it can be expanded; after loading, it has children
		 * only if a child passed the filters.
		 */
		public boolean hasChildren() { return kids == null ? true : (kids.length > 0); }
		public int getChildCount()
		{
			// getChild(-1) is called only to force loading; it returns null.
			if (kids == null)
				getChild(-1);
			return kids.length;
		}

		public TreeNode getChild(int n)
		{
			if (kids == null)
				load();
			return (n == -1) ? null : kids[n];
		}

		public TreeNode getChild(String name)
		{
			if (kids == null)
				load();

			for (int i=0; i<kids.length; ++i)
				if (kids[i].ref.name.equals(name))
					return kids[i];

			return null;
		}

		/**
		 * A slot becomes a child only if it is not hidden, passes the display filter, is neither
		 * an action nor a topic, and its value passes isNodeValid.
		 */
		private void load()
		{
			if (kids==null)
			{
				// Requires ref.object to be a complex, as every node is built from a component or
				// a property value.
				BComplex c = (BComplex)ref.object;
				c.loadSlots();
				ArrayList newKids = new ArrayList();
				SlotCursor it = c.getSlots();
				while (it.next())
				{
					javax.baja.sys.Slot slot = it.slot();
					if (!Flags.isHidden(c, slot))
						if (displayFilter.accept(ref.object, slot))
							if (!slot.isAction())
								if (!slot.isTopic())
								{
									// Actions and topics are already excluded above, so the slot
									// is read here as a property.
									BValue value = ref.object.asComplex().get(slot.asProperty());
									boolean validNode = isNodeValid(value);
									if(validNode)
									{
										newKids.add(new RefNode(c, slot));
									}
								}
				}

				RefNode[] kidRefs = new RefNode[newKids.size()];
				kidRefs = (RefNode[])newKids.toArray(kidRefs);
				kids = new Node[kidRefs.length];
				for (int i=0; i<kidRefs.length; ++i)
					kids[i] = new Node(this, kidRefs[i]);
			}
		}
		RefNode ref;
		Node[] kids;
	}
	
	///////////////////////////////////////////////////////////////
	// Commands
	///////////////////////////////////////////////////////////////

	class OkCommand extends Command
	{
		/**
		 * Disabled until checkEnabled finds an acceptable selection.
		 */
		public OkCommand()
		{
			super(BSecuredPointChooser.this, UiLexicon.bajaui().getText("dialog.ok"), (BImage)null, (BAccelerator)null, null);
			setEnabled(false);
		}
		
		/**
		 * The root node is always acceptable. Any other node needs a parent and a slot accepted by
		 * the select filter. Only the node from getNode is checked, even in multiple selection.
		 */
		public void checkEnabled()
		{
			Node node = (Node)tree.getSelection().getNode();
			if (node == tree.getModel().getRoot(0))
				setEnabled(true);
			else
			if ((node == null) || (node.ref.parent == null)||(node.ref.slot == null))
				setEnabled(false);
				else
					if (!selectFilter.accept(node.ref.parent, node.ref.slot))
						setEnabled(false);
					else
						setEnabled(true);
		}
		
		public CommandArtifact doInvoke()
		{
		   BWidget owner = BSecuredPointChooser.this.getParentWidget();
		   // Climbs parent widgets to the enclosing dialog, so the chooser must be shown inside a
		   // BDialog.
		   while (! (owner instanceof javax.baja.ui.BDialog))
		      owner = owner.getParentWidget();
		   
		   ((BDialog)owner).close();
		   // The opener reads this once open returns, and returns the selection instead of null.
		   result = BDialog.OK;
		   return null;
		}
	}

	class CancelCommand extends Command
	{
		public CancelCommand()
		{
			super(BSecuredPointChooser.this, UiLexicon.bajaui().getText("dialog.cancel"), (BImage)null, (BAccelerator)null, null);
		}
		
		public CommandArtifact doInvoke()
		{
		   BWidget owner = BSecuredPointChooser.this.getParentWidget();
		   while (! (owner instanceof javax.baja.ui.BDialog))
		      owner = owner.getParentWidget();
		   
		   ((BDialog)owner).close();
		   // Stores CANCEL, so the opener returns null.
		   result = BDialog.CANCEL;
		   return null;
		 
		}
	}

 	/**
 	 * Carries only a selected state, read by getPathOrd and setFocus; invoking it does nothing.
 	 */
 	public class Handle extends ToggleCommand
 	{
	    Handle(BWidget owner)
	    {
	      super(owner, lex.getText("componentChooser.handle"));
	    }
    	public CommandArtifact doInvoke() { return null; }
 	}

	/**
	 * Toggle paired with Handle; while it is selected, component picks return nav ords.
	 */
	class Slot extends ToggleCommand
	{
		Slot(BWidget owner){ super(owner, lex.getText("componentChooser.slot")); }
		public CommandArtifact doInvoke() { return null; }
	}
	
	/**
	 * Receives the FINEST trace messages from getChooser and getMultiplePathOrds.
	 */
	protected static final Logger log = Logger.getLogger("electronicSignature:SecureStringOverrideFE");
}
