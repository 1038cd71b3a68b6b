/*
 * Class type values keyed by their raw strings, with $UNKNOWN for any other input.
 */
package me.fenromex.madrasti.type;

public enum ClassesClassType {
  A_1("A_1"),

  A_2("A_2"),

  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  ClassesClassType(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * Exact, case-sensitive match; the string "$UNKNOWN", a null or any other value yields $UNKNOWN.
   */
  public static ClassesClassType safeValueOf(String rawValue) {
    for (ClassesClassType enumValue : values()) {
      if (enumValue.rawValue.equals(rawValue)) {
        return enumValue;
      }
    }
    return $UNKNOWN;
  }
}
