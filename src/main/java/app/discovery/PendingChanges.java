package app.discovery;

import app.discovery.rpc.ServiceDescription;

import java.util.List;

/**
 * Class to store pending service changes.
 */
public class PendingChanges {
  /** Changes yet to be applied. */
  public ServiceChanges buffer;
  /** Indicator to determine if changes are dirty. */
  public boolean dirty;

  /**
   * Constructor to initialize the pending changes class.
   */
  public PendingChanges() {
    reset();
  }

  /**
   * Add more changes to existing buffer.
   *
   * @param added List of ServiceDescriptions to add.
   *
   * @return true if changes are dirty else false.
   */
  public synchronized boolean applyChanges(List<ServiceDescription> added) {
    // Clean up added and removed lists.
    for (ServiceDescription sd : added) {
      // A service added after being removed in the same buffer cancels the removal instead of
      // being recorded as added, so it appears in neither list.
      if (buffer.removed.contains(sd.sid)) {
        buffer.removed.remove(sd.sid);
      } else {
        buffer.added.add(sd);
      }
    }

    // The flag is set by reset and drain and cleared here, so only the first applyChanges after
    // each reset or drain returns true.
    if (dirty) {
      // Reset the flag and return true indicating
      // changes are dirty.
      dirty = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Set the dirty flag and instantiate a new ServiceChanges internal member.
   */
  public synchronized void reset() {
    buffer = new ServiceChanges();
    dirty = true;
  }

  /**
   * Hand out the buffered ServiceChanges, start a new buffer and mark the
   * changes as dirty.
   *
   * @return the ServiceChanges buffered so far.
   */
  public synchronized ServiceChanges drain() {
    // The caller takes ownership of the old buffer; later changes go into the fresh one, so the
    // handed-out object is not changed here again.
    ServiceChanges out = buffer;
    buffer = new ServiceChanges();
    dirty = true;
    return out;
  }
}
