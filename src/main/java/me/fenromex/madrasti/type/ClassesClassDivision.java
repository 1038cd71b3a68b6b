/*
 * Enum of class division values, each holding the raw string it is matched against, with $UNKNOWN
 * as the fallback.
 */
package me.fenromex.madrasti.type;

public enum ClassesClassDivision {
  A_1("A_1"),

  A_2("A_2"),

  A_3("A_3"),

  A_4("A_4"),

  A_5("A_5"),

  A_6("A_6"),

  /**
   * Constant for unknown enum values
   */
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  ClassesClassDivision(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * Scans the constants in order and compares raw strings exactly, so null or unmatched input
   * returns $UNKNOWN rather than throwing.
   */
  public static ClassesClassDivision safeValueOf(String rawValue) {
    for (ClassesClassDivision enumValue : values()) {
      if (enumValue.rawValue.equals(rawValue)) {
        return enumValue;
      }
    }
    return $UNKNOWN;
  }
}
