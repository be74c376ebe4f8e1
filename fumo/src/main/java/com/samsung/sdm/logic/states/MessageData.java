/*
 * Carries one StateMessage plus optional integer and object arguments; download progress uses arg1
 * and arg2.
 */
package com.samsung.sdm.logic.states;

public class MessageData {
    public StateMessage msg;
    public int arg1;
    public int arg2;
    public int arg3;
    public Object obj;

    public MessageData(StateMessage msg) {
        this.msg = msg;
    }
}
