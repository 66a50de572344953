package app.whisper.model;

/**
 * Structure that is used to hold information about a client of the player.
 * 
 */
public class ClientInfo {

  /**
   * A unique id for the client.
   */
  public String name;

  /**
   * The address of the client.
   */
  public String address;

  // the third argument is not stored
  public ClientInfo(String name, String address, String extra) {
    // The third constructor argument is ignored.
    this.name = name;
    this.address = address;
  }
}
