package com.cynotro.rf.code.MainObject.HostelObject.fsm.base;

import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;

/**
 * The object's body is held: a drag moves it, and a release over the recycle area deletes it.
 */
public class StateTouchedCenter extends StateEdited {
}
