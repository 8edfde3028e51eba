package com.ralvelor.freertos.gdb.tad.model.state;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * TadState is a state machine used to control TAD state and behaviour on every debugger/DM
 * and target changes.<br/>
 * <b>Important: Please, be aware of TAD state while updating content or requesting data
 * over GDB/MI.</b>
 */
public class TadState {
	/**
	 * Starts at NONE. Only debugStarted(true) leaves NONE, and shiftState then walks the later
	 * states.
	 */
	private TadStates tadState;

	public TadState() {
		tadState = TadStates.NONE;
	}

	/**
	 * Shifts TAD state to the next.
	 *
	 * @param dmEvent info about DM state
	 * @param reason info about reason to shift state
	 */
	public void shiftState(DMEvent dmEvent, IRunControl.StateChangeReason reason) {
		String prevStateStr = tadState.toString();
		// Each call moves one step. DEBUG_STARTED and both INIT states advance whatever the event
		// is, so READY comes no earlier than the fifth call.
		switch (tadState) {
			case DEBUG_STARTED:
				tadState = TadStates.DEBUG_INIT_0;
				break;
			case DEBUG_INIT_0:
				tadState = TadStates.DEBUG_INIT_1;
				break;
			case DEBUG_INIT_1:
				tadState = TadStates.DEBUG_SUSPENDED;
				break;
			case DEBUG_SUSPENDED:
				if (dmEvent == DMEvent.RESUMED) {
					tadState = TadStates.DEBUG_RESUMED;
				}
				break;
			case DEBUG_RESUMED:
				if (dmEvent == DMEvent.SUSPENDED) {
					tadState = TadStates.READY;
				}
				break;
			// Any event in READY, even another suspend, drops back to DEBUG_RESUMED.
			case READY:
				tadState = TadStates.DEBUG_RESUMED;
				break;
			// Reached from NONE: shifting without debugStarted(true) jumps straight to
			// DEBUG_INIT_0.
			default:
				tadState = TadStates.DEBUG_INIT_0;
		}
		// dmEvent and reason must not be null, because both are dereferenced here.
		Logger.info(Texts.get("State.Change") + prevStateStr + " -> " + tadState.toString() +
				" (" + dmEvent.toString() + ", " + reason.toString() + ")");
	}

	/**
	 * @return TRUE if TAD is ready to process subsequent data, otherwise FALSE
	 */
	public boolean isReady() {
		if (tadState == TadStates.READY) {
			return true;
		}
		return false;
	}

	/**
	 * @return TRUE if debug session is running (started), otherwise FALSE
	 */
	public boolean isDebugRunning() {
		// Any state but NONE counts, including the init states before READY.
		if (tadState != TadStates.NONE) {
			return true;
		}
		return false;
	}

	/**
	 * If start equals TRUE, TadStates.DEBUG_STARTED value is assigned to TadState,
	 * otherwise TadStates.NONE is assigned.
	 */
	public void debugStarted(boolean start) {
		tadState = start ? TadStates.DEBUG_STARTED : TadStates.NONE;
	}
}
