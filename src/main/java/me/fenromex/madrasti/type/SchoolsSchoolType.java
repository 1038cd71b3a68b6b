/*
 * School type values carried as raw strings, with safeValueOf mapping unrecognised input to
 * $UNKNOWN.
 */
package me.fenromex.madrasti.type;

public enum SchoolsSchoolType {
  A_1("A_1"),

  A_2("A_2"),

  A_3("A_3"),

  A_4("A_4"),

  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  SchoolsSchoolType(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * Linear search over the constants that returns the first exact match and never throws on a
   * missing name.
   */
  public static SchoolsSchoolType safeValueOf(String rawValue) {
    for (SchoolsSchoolType enumValue : values()) {
      if (enumValue.rawValue.equals(rawValue)) {
        return enumValue;
      }
    }
    return $UNKNOWN;
  }
}
