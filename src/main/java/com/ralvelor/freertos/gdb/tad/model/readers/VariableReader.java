package com.ralvelor.freertos.gdb.tad.model.readers;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.mi.service.MIVariableManager;
import org.eclipse.cdt.dsf.mi.service.command.commands.MIDataEvaluateExpression;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Functions for reading data from GDB using DSF
 * 
 **/
public class VariableReader {
    /**
     * Each gdb evaluation waits at most this long.
     */
    private final int READ_TIMEOUT_MS = 1000;

    private IRunControl.IExecutionDMContext context;
    private ICommandControlService.ICommandControlDMContext commandControlContext;
    private MIVariableManager variableManager;
    private DsfServicesTracker tracker;

    /**
     * Gets size of struct
     * 
     * @param structName
     * @return
     */
    public String getStructSize(String structName) {
        return readVariable("sizeof(struct " + structName + ")"); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Gets size of a type or variable
     * 
     * @param name
     * @return
     */
    public String getSize(String name) {
        return readVariable("sizeof(" + name + ")"); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Gets member offset of struct
     * 
     * @param structName
     * @param memberName
     * @return
     */
    public String getOffset(String structName, String memberName) {
        // Taking a member's address through a struct pointer at 0 yields that member's byte offset
        // from the start of the struct.
        return readVariable("&(((struct " + structName + " *) " + "0)->" + memberName + ")"); //$NON-NLS-1$
    }

    /**
     * Get address of specified member of the struct located on some address
     * 
     * @param address
     * @param structName
     * @param memberName
     * @return
     */
    public String getAddressAtAddress(long address, String structName, String memberName) {
        // The address is written in hex with a 0x prefix so gdb reads it as a numeric address.
        return readVariable(
                "&(((struct " + structName + " *) " + "0x" + Long.toHexString(address) + ")->" + memberName + ")"); //$NON-NLS-1$
    }

    /**
     * Get value of specified member of the struct located on some address
     * 
     * @param address
     * @param structName
     * @param memberName
     * @return
     */
    public String getValueAtAddress(long address, String structName, String memberName, boolean rawData) {
        // With rawData false, everything from the first space on is cut, e.g. "65 'A'" becomes
        // "65".
        return readVariable(
                "(((struct " + structName + " *) " + "0x" + Long.toHexString(address) + ")->" + memberName + ")", //$NON-NLS-1$
                rawData);
    }

    /**
     * Get address of specified variable
     * 
     * @param name
     * @return
     */
    public String getAddressOfVariable(String name) {
        return readVariable("&(" + name + ")"); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Get address of specified variable address is checked for null for structures 
     * i.e., struct->item1->nextList
     * will be call: 
     * struct
     * struct->item1
     * struct->item1->nextList
     * is result is null, whole expression result is null
     * 
     * 
     * @param name
     * @return
     */
    public String getVariable(String name) {

        // create list of expressions
        LinkedList<String>vars = new LinkedList<String>();
        String original = name;
        int i=-1;
        // Collects prefixes by cutting at each "->" from the right, e.g. "a->b->c" gives "a->b"
        // and "a". They are checked shortest first, so no prefix is read through a null pointer.
        while((i=name.lastIndexOf("->"))>0) {
            name = name.substring(0,i);
            vars.addFirst(name);
        }
        

        // checks names before the queried one
        for (String v : vars) {
            try {
                // Long.decode accepts both "0x..." and decimal text. The first prefix equal to
                // zero returns "0x0" without evaluating the full expression. A reply that is not a
                // number, or an error (null), ends the walk with null.
                if (Long.decode(readVariable(v))==0) {
                    // if any of the expressions before the original name is NULL, return NULL 
                    return "0x0";
                }
            }
            catch(NumberFormatException | NullPointerException e) {
                Logger.exception(e, String.format(Texts.get("Exception.WhileReadingVariable"),v));
                return null;
            }
        }
        
        // return the original variable
        return readVariable(original);
    }

    /**
     * Initialize DSF services
     */
    public void init() {
        try {
            // setContext must be called before this. Any failure is only logged and leaves the
            // fields null, so later reads fail.
            tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), getContext().getSessionId());
            commandControlContext = DMContexts.getAncestorOfType(getContext(),
                    ICommandControlService.ICommandControlDMContext.class);
            // just a class for talking to the debugger
            variableManager = new MIVariableManager(DsfSession.getSession(getContext().getSessionId()), tracker);
        } catch (Exception e) {
            Logger.exception(e, Texts.get("Exception.WhileInit")); //$NON-NLS-1$
        }
    }

    /**
     * Read variable input of expression must be in gdb format
     * 
     * @param expression
     * @return
     */
    private String readVariable(String expression, boolean rawData) {
        // A StringBuffer is used because the callback appends on the DSF executor thread while
        // this thread waits on the gate.
        final StringBuffer buffer = new StringBuffer();
        final CountDownLatch gate = new CountDownLatch(1);
        variableManager.queueCommand(//
                // create gdb command
                new MIDataEvaluateExpression(//
                        commandControlContext, // firstArg - context
                        expression//
                ), //
                // after the command pops execute the callback
                new DataRequestMonitor<MIDataEvaluateExpressionInfo>(//
                        // this is from the service tracker
                        tracker.getService(IStack.class).getExecutor(),
                        null)//
                {
                    @Override
                    public void handleSuccess() {
                        String data = getData().getValue();
                        buffer.append(rawData ? data : data.replaceFirst(" .*", "")); // get rid of possible HEX
                                                                                      // presentation of data
                        gate.countDown();
                    }

                    @Override
                    protected void handleError() {
                        super.handleError();
                        Logger.error(String.format(Texts.get("Error.WhileReadingVariable"), expression)); //$NON-NLS-1$
                        // The "null" marker is turned into a Java null by the return below.
                        buffer.append("null");//$NON-NLS-1$
                        gate.countDown();
                    }
                });
        try {
            // An interrupt, like a timeout, returns whatever the buffer holds so far; it stays set
            // for the caller to see.
            gate.await(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // On timeout the buffer is still empty, so "" is returned rather than null.
        return (buffer.toString().equals("null") ? null : buffer.toString()); //$NON-NLS-1$
    }

    /**
     * Reads variable from debug
     * 
     * @param expression
     * @return
     */
    private String readVariable(String expression) {
        return readVariable(expression, false);
    }

    private IRunControl.IExecutionDMContext getContext() {
        return context;
    }

    public void setContext(IRunControl.IExecutionDMContext context) {
        this.context = context;
    }
}
