/*
 * Provides a Workbench manager view for a secured-dashboard configuration, showing its BCustomer
 * children in a table with five editable columns and adding customers through a custom edit
 * dialog. When the controller loads a configuration, it publishes that configuration and the
 * add-customer command to static fields. The static accessors and CustomMgrEdit can then reach
 * them without a manager instance. Adding a customer runs AddCustomerCommand, then doAddCustomer,
 * then promptForNew, which builds a CustomMgrEdit holding one new BCustomer row. Failures during
 * add and edit are unwrapped to their root cause, logged, and shown in an error dialog.
 */
package com.quarero.ui.mgr.secureddashboard;

import com.quarero.model.config.BCustomer;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Registers the manager as an agent on the electronicSignature:SecuredDashboardConfiguration type,
 * so Workbench can offer it as a view of such components; custName holds the loaded customer's
 * name.
 */
@NiagaraType(agent = @AgentOn(types = { "electronicSignature:SecuredDashboardConfiguration" }))
@NiagaraProperty(name = "custName", type = "String", defaultValue = "", flags = 4)
public class BSecuredDashboardConfigurationManager extends BAbstractManager {
    public String getCustName()
    { return getString(custName); }

    public void setCustName(String v)
    { setString(custName, v, null); }

    @Override
    public Type getType() { return TYPE; }

    public static final Property custName = newProperty(4, "", null);

    public static final Type TYPE = Sys.loadType(BSecuredDashboardConfigurationManager.class);

    // Holds the last name returned by getCustomerName and is kept when neither branch there
    // applies, so it can still be null on the first call.
    private static String customerName;
    // The static accessors share this configuration; CustomerController.load sets it, or getData
    // resolves it lazily, and it must be set before getPointData or getPointDataForBLink is
    // called.
    public static BSecuredDashboardConfiguration custConfig;

    // The CustomerController constructor publishes this so CustomMgrEdit can re-enable the add
    // command after a cancelled dialog; each new controller replaces it.
    static CustomerController.AddCustomerCommand addCustomerCommand;

    protected MgrModel makeModel()
    {
        return new ConfigModel(this);
    }

    protected MgrController makeController()
    {
        return new CustomerController(this);
    }

    private class ConfigModel extends MgrModel
    {

        public ConfigModel(BSecuredDashboardConfigurationManager manager)
        {
            super(manager);
        }


        protected String makeTableTitle()
        {
            return LEX.getText("customer.table.title");
        }


        ////////////////////////////////////////////////////////////////
        // Columns
        ////////////////////////////////////////////////////////////////

        protected MgrColumn[] makeColumns()
        {

            // These five properties are the same fields that CustomMgrEdit checks by column name
            // when a new customer is entered.
            return new MgrColumn[]{new MgrColumn.Prop(BCustomer.customerName, MgrColumn.EDITABLE), new MgrColumn.Prop(BCustomer.customerPhoneNumber, MgrColumn.EDITABLE),
                new MgrColumn.Prop(BCustomer.address, MgrColumn.EDITABLE), new MgrColumn.Prop(BCustomer.contactPersonName, MgrColumn.EDITABLE), new MgrColumn.Prop(BCustomer.contactPersonPhoneNumber, MgrColumn.EDITABLE)

            };
        }

        @Override
        public Type[] getIncludeTypes()
        {
            return new Type[]{BCustomer.TYPE};
        }


        @Override
        public MgrTypeInfo[] getNewTypes()
        {
            return MgrTypeInfo.makeArray(BCustomer.TYPE);
        }
    }
    @Override
    protected void init()
    {
        super.init();

        MgrController controller = this.getController();
        // makeCommands leaves only one entry, base command index 1, so index 0 here enables that
        // command once the view is set up.
        MgrController.MgrCommand addCommand = (MgrController.MgrCommand) controller.getCommand(0);
        addCommand.setEnabled(true);
    }
    // With no shared configuration, the first call resolves one from the facets and caches it,
    // using SessionNavOrd as the base ord and the handle facet as a station handle; for example,
    // handle 5a gives the relative ord station:|h:5a. Both facets must be present, or toString
    // fails on null.
    public static BITable getData(String ordStr, BFacets facets)
    {
        if(custConfig != null)
        {
            return custConfig.getData(ordStr, facets);
        }
        else
        {
            BOrd ord = BOrd.make(BOrd.make(facets.get("SessionNavOrd").toString()),"station:|h:"+facets.get("handle").toString());
            custConfig = (BSecuredDashboardConfiguration) ord.get();
            return custConfig.getData(ordStr, facets);
        }
    }

    // Prefers the shared configuration's customer name; otherwise it may take the custName
    // property's default value, and if neither applies it returns the cached name.
    public static String getCustomerName()
    {
        if(custConfig != null)
        {
            customerName = custConfig.getCustomer().getCustomerName();
        }
        else if (custName.getDefaultValue().toString() != ""){
            customerName = custName.getDefaultValue().toString();
        }

        return customerName;
    }

    /**
     * Get the BComponent for the point name click
     *
     * @param ordStr
     * Point ord string
     *
     * @return BComponent representing the point
     *
     * @throws UnresolvedException
     */
    public static BComponent getPointData(String ordStr) throws UnresolvedException
    {
        // Requires custConfig to be set by load or getData first, or this call throws a
        // NullPointerException.
        return custConfig.getPointData(ordStr);
    }

    public static BITable<BLink> getPointDataForBLink(String ordStr) {
        return custConfig.getPointDataForBLink(ordStr);
    }

    // Mirrors the loaded configuration into the static state, cuts the command list to one entry,
    // and drives the add-customer prompt; its custConfig and addCustomerCommand fields shadow the
    // outer statics of the same names.
    class CustomerController extends MgrController
    {
        BCustomer customer;
        private AddCustomerCommand addCustomerCommand;
        BSecuredDashboardConfiguration  custConfig;
        public CustomerController(BAbstractManager configManager)
        {
            super(configManager);
            addCustomerCommand = new AddCustomerCommand(configManager);
            addCustomerCommand.setFlags(7);
            BSecuredDashboardConfigurationManager.addCustomerCommand = addCustomerCommand;
        }
        @Override
        public void load(BComponent obj)
        {
            super.load(obj);
            // The cast relies on the managed component being the agent's target type, and custName
            // then shows that configuration's customer name.
            custConfig = (BSecuredDashboardConfiguration) obj;
            setCustName(custConfig.getCustomer().getCustomerName());
            if(custConfig != null)
            {
                BSecuredDashboardConfigurationManager.custConfig = custConfig;
            }
        }

        @Override
        protected IMgrCommand[] makeCommands()
        {
            // Appending one element to an empty array leaves exactly one command, the base
            // controller's entry at index 1.
            return append(new IMgrCommand[0],
                new IMgrCommand[]
                    {
                        super.makeCommands()[1]});
        }

        @Override
        public CommandArtifact doEdit(Context cx)
        {
            CommandArtifact  commandArtifact = null;
            try
            {

                // Any Throwable from the base edit is reported to the user here instead of
                // propagating, and null is returned in that case.
                commandArtifact = super.doEdit(cx);
            }
            catch (Throwable e)
            {
                String errorMessage = getRootCause(e).getMessage();
                log.log(Level.SEVERE, LEX.getText("Text.error.addCustomer") + errorMessage+"", e);
                BDialog.error(getManager(),
                    LEX.getText("Text.error.addCustomer"), errorMessage, e);

            }
            return commandArtifact;
        }

        boolean lastCustomerAdded = false;

    /**
     * Refreshes custName from the loaded configuration's customer and returns no command artifact.
     */
    public CommandArtifact doSave(Context cx) throws Exception
    {
        Type type = getManager().getModel().getIncludeTypes()[0];
        type.getInstance();
        setCustName(custConfig.getCustomer().getCustomerName());
        return null;
    }

        @Override
        public CommandArtifact doCancel(Context cx) throws Exception
        {
            super.doCancel(cx);
            addCustomerCommand.setEnabled(true);
            return null;
        }

        public CommandArtifact doAddCustomer(Context cx) throws Exception
        {

            if(getModel().getTable() != null)
            {
                addCustomerCommand.setEnabled(true);
                lastCustomerAdded = true;
            }
            // promptForNew stores the new BCustomer in the customer field, which is why Validate
            // can run on it before the edit is invoked.
            MgrEdit edit = promptForNew(cx);
            customer.Validate();
            return edit.invoke(null);

        }

        /**
         * Prompt for the new objects being inserted - based on the include
         * list in the model.
         */
        public MgrEdit promptForNew(Context cx)
            throws Exception
        {
            BAbstractManager manager = getManager();

            // make sure we have type info of what to create
            MgrModel model = getModel();
            MgrTypeInfo[] nti = model.getNewTypes();

            // With no creatable types there is nothing to build, so the error is logged and shown
            // and null is returned.
            if (nti == null)
            {
                log.log(Level.SEVERE, "Must override BAbstractManager.getNewTypes()");
                BDialog.error(manager, LEX.getText("method.override.error"));
                return null;
            }

            MgrTypeInfo ti = nti[0];

            String title = addCustomerCommand.getLabel();
            MgrEdit edit = makeEdit(title);

            // make the sample instance
            customer = (BCustomer) model.newInstance(ti);
            // The row wraps the new customer and offers the whole type array as its type choices;
            // because there is a single row, CustomMgrEdit validates row 0.
            MgrEditRow row = new MgrEditRow(customer, null, nti);
            edit.addRow(row);

            return edit;
        }

        /**
         * Create a MgrEdit to perform edits.
         */
        public MgrEdit makeEdit(String title)
        {
            // Edits made through this method get CustomMgrEdit's custom dialog and field
            // validation.
            return new CustomMgrEdit(getManager(), title);
        }

        class AddCustomerCommand extends MgrCommand
        {
            public AddCustomerCommand(BWidget owner)
            {
                super(owner, LEX, "commands.addCustomer");
            }

            /**
             * Passes a null context to doAddCustomer; on any failure it unwraps to the root cause,
             * logs it, shows an error dialog, and returns null.
             */
            public CommandArtifact doInvoke() throws Exception
            {
                CommandArtifact  commandArtifact = null;
                try
                {
                    commandArtifact =  doAddCustomer(null);
                }
                catch (Throwable e)
                {
                    String errorMessage = getRootCause(e).getMessage();
                    log.log(Level.SEVERE, LEX.getText("Text.error.addCustomer") + errorMessage+"", e);
                    BDialog.error(CustomerController.this.getManager(),
                        LEX.getText("Text.error.addCustomer"), errorMessage, e);
                }
                return commandArtifact;
            }
        }
        ////////////////////////////////////////////////////////////////
        // Event Handling
        ////////////////////////////////////////////////////////////////
        /**
         * Link to the component being clicked.
         */
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            // Rows with no component, or a view with no Workbench shell, are ignored; otherwise a
            // double-click navigates to the component's nav ord.
            BComponent comp = table.getComponentAt(row);
            BWbShell shell = getWbShell();
            if (comp != null && shell != null)
                shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
        }
    }

    // Follows getCause recursively to the innermost exception and logs it; for example, a
    // RuntimeException wrapping an IOException that has no cause returns the IOException, so
    // dialogs show the underlying message.
    public Throwable getRootCause(Throwable exc)
    {
        if (exc.getCause() != null)
            return getRootCause(exc.getCause());
        else
            log.log(Level.SEVERE, "getRootCause - " + exc +"");
        return exc;
    }

    private static final Lexicon LEX = Lexicon.make(BSecuredDashboardConfigurationManager.class);
    protected static final Logger log = Logger.getLogger("electronicSignature:SecuredDashboardConfigurationManager");
}
