/*
 * Declares an empty class with no fields or methods.
 */
package parcel;

public class ParcelMarker {
}
