/*
 * A plain event; handled starts false and is left for receivers to set.
 */
package plant.focus.app.core.model;

/**
 * Posted by the focus guard when the user opened an app that is not on the white list.
 */
public class FocusInterruptEvent {
    public boolean handled;
}
