package app.whisper.model;

/**
 * Holds the listener for the playing state of the client.
 * 
 */
public class StatusMonitor {

  /**
   * Enumerates the states of the player.
   */
  public enum PlayState {
    /**
     * The inline notes give the intended meaning of each state; nothing in this class enforces
     * transitions between them.
     */
    NoSource, // state preceeding the first media/source
    PreparingMedia, // new media set, but not seen in active player yet
    ReadyToPlay, // media ready to play
    Playing, // media playing
    Paused, // media paused
    Seeking, // media seeking
    Finished, // player has a media but finished with it
    Error; // error on the playing service side
  }

  /**
   * Enumerates possible causes for a <code>PlayState</code> of
   * <code>Error</code>
   */
  public enum QualityLevel {
    /**
     * Good means no problem. The Warning values do not by themselves imply the Error play state;
     * the Error values are the ones that pair with it.
     */
    Good, // no error
    WarningContent,
    WarningBandwidth,
    ErrorContent, // content could not be read
    ErrorChannel, // connection to server broken
    ErrorUnknown; // could not be classified for error
  }

  /**
   * Listener receiving the status from the player via this monitor.
   */
  public StatusListener listener;

  /**
   * Creates a monitor for the given listener.
   * 
   * @param theListener
   *          the listener instance to be called with the status
   * @param positionMode
   *          the {@link PositionMode} of the position information; not stored
   */
  public StatusMonitor(StatusListener theListener, PositionMode positionMode) {
    // Only the listener is kept. The position mode is not stored, so the monitor cannot report
    // which mode it was created with.
    listener = theListener;
  }

}
