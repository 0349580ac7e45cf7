/*
 * A plain event object that carries the new VIP state to whoever receives it.
 */
package com.sydarex.pwc.hwbj4.bean;

public class VipEvent {
    public boolean vip;

    public VipEvent(boolean vip) {
        this.vip = vip;
    }
}
