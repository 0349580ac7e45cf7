/*
 * Posted on EventBus by onResultOk and refreshVip, always with true.
 */
package app.model;

public class RefreshEvent {
    public boolean refresh;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
