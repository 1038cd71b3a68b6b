/*
 * Immutable input object with seven fields, of which reason is the only optional one, serialized
 * for an Apollo GraphQL request. Callers assemble it through the nested Builder, whose build()
 * rejects a null absenceid or date before calling the constructor. The marshaller writes the
 * fields in declaration order, and equals and hashCode compare every field.
 */
package me.fenromex.madrasti.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AbsenceKeyValueType implements InputType {
  @NotNull
  private final String absenceid;

  private final int classid;

  @NotNull
  private final String date;

  private final int lesson;

  /**
   * Wrapping reason in Input keeps "never set" apart from "set to null", although reason() returns
   * null in both cases.
   */
  private final Input<String> reason;

  private final int student;

  private final int teacher;

  /**
   * Caches the hash; all fields are final, so any thread that recomputes it gets the same value.
   */
  private transient volatile boolean $hashCodeMemoized;

  private transient volatile int $hashCode;

  /**
   * Package-private, so outside code goes through Builder and its null checks.
   */
  AbsenceKeyValueType(@NotNull String absenceid, int classid, @NotNull String date, int lesson,
      Input<String> reason, int student, int teacher) {
    this.absenceid = absenceid;
    this.classid = classid;
    this.date = date;
    this.lesson = lesson;
    this.reason = reason;
    this.student = student;
    this.teacher = teacher;
  }

  @NotNull
  public String absenceid() {
    return this.absenceid;
  }

  public int classid() {
    return this.classid;
  }

  @NotNull
  public String date() {
    return this.date;
  }

  public int lesson() {
    return this.lesson;
  }

  @Nullable
  public String reason() {
    return this.reason.value;
  }

  public int student() {
    return this.student;
  }

  public int teacher() {
    return this.teacher;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("absenceid", absenceid);
        writer.writeInt("classid", classid);
        writer.writeString("date", date);
        writer.writeInt("lesson", lesson);
        // A reason that was never set is left out of the payload, while reason(null) writes an
        // explicit null value.
        if (reason.defined) {
          writer.writeString("reason", reason.value);
        }
        writer.writeInt("student", student);
        writer.writeInt("teacher", teacher);
      }
    };
  }

  @Override
  public int hashCode() {
    if (!$hashCodeMemoized) {
      int h = 1;
      // Multiplies before each XOR, so field order changes the result: with every int zero, the
      // first step turns h from 1 into 1000003.
      h *= 1000003;
      h ^= absenceid.hashCode();
      h *= 1000003;
      h ^= classid;
      h *= 1000003;
      h ^= date.hashCode();
      h *= 1000003;
      h ^= lesson;
      h *= 1000003;
      // Hashes the Input wrapper rather than its value, matching how equals compares reason.
      h ^= reason.hashCode();
      h *= 1000003;
      h ^= student;
      h *= 1000003;
      h ^= teacher;
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AbsenceKeyValueType) {
      AbsenceKeyValueType that = (AbsenceKeyValueType) o;
      return this.absenceid.equals(that.absenceid) && this.classid == that.classid && this.date.equals(that.date) && this.lesson == that.lesson && this.reason.equals(that.reason) && this.student == that.student && this.teacher == that.teacher;
    }
    return false;
  }

  public static final class Builder {
    @NotNull
    private String absenceid;

    private int classid;

    @NotNull
    private String date;

    private int lesson;

    /**
     * Starts absent, so an unset reason is omitted from the payload rather than sent as null.
     */
    private Input<String> reason = Input.absent();

    private int student;

    private int teacher;

    Builder() {
    }

    public Builder absenceid(@NotNull String absenceid) {
      this.absenceid = absenceid;
      return this;
    }

    public Builder classid(int classid) {
      this.classid = classid;
      return this;
    }

    public Builder date(@NotNull String date) {
      this.date = date;
      return this;
    }

    public Builder lesson(int lesson) {
      this.lesson = lesson;
      return this;
    }

    /**
     * fromNullable marks the input as defined even when reason is null, so null here is written
     * out explicitly.
     */
    public Builder reason(@Nullable String reason) {
      this.reason = Input.fromNullable(reason);
      return this;
    }

    public Builder student(int student) {
      this.student = student;
      return this;
    }

    public Builder teacher(int teacher) {
      this.teacher = teacher;
      return this;
    }

    /**
     * Lets the caller pass absent or defined directly; a null wrapper is rejected immediately.
     */
    public Builder reasonInput(@NotNull Input<String> reason) {
      this.reason = Utils.checkNotNull(reason, "reason == null");
      return this;
    }

    /**
     * Int fields that were never set stay 0; only the two strings are checked.
     */
    public AbsenceKeyValueType build() {
      Utils.checkNotNull(absenceid, "absenceid == null");
      Utils.checkNotNull(date, "date == null");
      return new AbsenceKeyValueType(absenceid, classid, date, lesson, reason, student, teacher);
    }
  }
}
