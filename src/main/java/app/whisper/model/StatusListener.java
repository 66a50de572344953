package app.whisper.model;

/**
 * Interface to listen to status events from a {@link StatusMonitor}
 * 
 */
public interface StatusListener {

  /**
   * Called by a {@link StatusMonitor} to publish the current playState
   * 
   * @param monitor
   *          the monitor reporting the state
   * @param currentPosition
   *          the current position of the media time
   */
  public void onStatusChange(StatusMonitor monitor, long currentPosition);
}
