package app.whisper.model;

/**
 * Enumerates the different modes of position information for the player.
 * 
 */
public enum PositionMode {
  /**
   * Indicates that positions are returned and expected as absolute values.
   */
  Absolute, 

  /**
   * Indicates that positions are returned and expected as relative values, as
   * fractions between 0 and 1 of total media length.
   */
  Relative,
}
