/*
 * Holds a user id and first and last name strings and moves them through a protocol object. read
 * fills them from numbered fields 1 to 3, and write sends each one that is non-null. equals and
 * hashCode treat two strings as matching when both are null or String.equals holds. toString
 * always prints the id but prints the names only when they are set.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;

public class UserInfo implements java.io.Serializable {

  /**
   * Fields 1, 2 and 3 are taken only when their type code is 11; any other type, or any other
   * field number, goes to l_2.b. The loop ends on a type-0 field, and members missing from the
   * input keep their earlier values: reading only field 2 sets firstName and leaves userId and
   * lastName as they were.
   */
  public void read(j.a.a.l.i_2 iprot) throws j.a.a.g_2
  {
    iprot.t();
    while (true)
    {
      j.a.a.l.d_2 field = iprot.f();
      if (field.a == 0) {
        break;
      }
      switch (field.b)
      {
        case 1:
          if (field.a == 11) {
            userId = iprot.s();
          } else {
            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (field.a == 11) {
            firstName = iprot.s();
          } else {
            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (field.a == 11) {
            lastName = iprot.s();
          } else {
            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
          }
          break;
        default:
          j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  /**
   * Compares all three strings, each with String.equals, and counts two nulls as equal; a
   * non-UserInfo or null argument gives false.
   */
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    else if (other instanceof UserInfo) {
      UserInfo that = (UserInfo)other;
      return ((this.userId == null && that.userId == null) ||
              (this.userId != null && that.userId != null && this.userId.equals(that.userId)))
          &&
          ((this.firstName == null && that.firstName == null) ||
              (this.firstName != null && that.firstName != null && this.firstName.equals(that.firstName)))
          &&
          ((this.lastName == null && that.lastName == null) ||
              (this.lastName != null && that.lastName != null && this.lastName.equals(that.lastName)));
    }
    return false;
  }

  /**
   * For each string, feeds a presence flag to d and the value to b only when it is non-null, then
   * returns the builder's a.
   */
  public int hashCode() {
    j.a.a.a_2 hashCodeBuilder = new j.a.a.a_2();
    hashCodeBuilder.d(this.userId != null);
    if (userId != null) hashCodeBuilder.b(userId);
    hashCodeBuilder.d(this.firstName != null);
    if (firstName != null) hashCodeBuilder.b(firstName);
    hashCodeBuilder.d(this.lastName != null);
    if (lastName != null) hashCodeBuilder.b(lastName);

    return hashCodeBuilder.a;
  }

  /**
   * Omits null members, so a UserInfo with only userId set writes field 1 and then the closing y()
   * and K().
   */
  public void write(j.a.a.l.i_2 prot) throws j.a.a.g_2
  {
    CommonUtils.writeString("UserInfo", prot);
    if (userId != null) {
      prot.w(userIdField);
      prot.I(userId);
      prot.x();
    }
    if (firstName != null) {
      prot.w(firstNameField);
      prot.I(firstName);
      prot.x();
    }
    if (lastName != null) {
      prot.w(lastNameField);
      prot.I(lastName);
      prot.x();
    }
    prot.y();
    prot.K();
  }

  /**
   * Example: userId null and firstName "A" with no lastName gives "UserInfo(userId:null,
   * firstName:A)".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("UserInfo(");
    sb.append("userId:");
    if (this.userId == null) sb.append("null"); else sb.append(this.userId);
    if (this.firstName != null) {
      sb.append(", ");
      sb.append("firstName:");
      if (this.firstName == null) sb.append("null"); else sb.append(this.firstName);
    }
    if (this.lastName != null) {
      sb.append(", ");
      sb.append("lastName:");
      if (this.lastName == null) sb.append("null"); else sb.append(this.lastName);
    }
    sb.append(")");
    return sb.toString();
  }

  public static final j.a.a.l.d_2 userIdField = new j.a.a.l.d_2("userId", (byte)11, (short)1);
  public String userId;
  public static final j.a.a.l.d_2 firstNameField = new j.a.a.l.d_2("firstName", (byte)11, (short)2);
  public String firstName;
  public static final j.a.a.l.d_2 lastNameField = new j.a.a.l.d_2("lastName", (byte)11, (short)3);
  public String lastName;

}
