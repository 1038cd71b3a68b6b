/*
 * Builds an Apollo GraphQL mutation that sends a list of AbsenceKeyValueType values as the $list
 * variable into createAbsence, and turns the reply into a Data holding a CreateAbsence with
 * __typename and a nullable string list named ad. A caller builds the operation with the
 * constructor or Builder, which wraps the list in Variables. Variables exposes the list by name
 * and writes each element through its own marshaller. The client then decodes the response with
 * Data.Mapper, which hands the nested object to CreateAbsence.Mapper. Both result classes are
 * immutable and cache toString and hashCode lazily.
 */
package me.fenromex.madrasti;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.fenromex.madrasti.type.AbsenceKeyValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreateAbsenceMutMutation implements Mutation<CreateAbsenceMutMutation.Data, CreateAbsenceMutMutation.Data, CreateAbsenceMutMutation.Variables> {
  public static final String OPERATION_ID = "73ce45dcbe21c50ee80595ba32de0e55b0e8ade2d369ddd78c44b818f0786fc8";

  /**
   * The selected field names __typename and ad must match the RESPONSE_FIELDS entries in
   * CreateAbsence, because the response is read by those names.
   */
  public static final String QUERY_DOCUMENT = "mutation CreateAbsenceMut($list: [AbsenceKeyValueType]!) {\n"
      + "  createAbsence(input: {absences: $list}) {\n"
      + "    __typename\n"
      + "    ad\n"
      + "  }\n"
      + "}";

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreateAbsenceMut";
    }
  };

  private final CreateAbsenceMutMutation.Variables variables;

  /**
   * The list is stored by reference in Variables rather than copied, so later changes to it are
   * seen when the variables are written.
   */
  public CreateAbsenceMutMutation(@NotNull List<AbsenceKeyValueType> list) {
    Utils.checkNotNull(list, "list == null");
    variables = new CreateAbsenceMutMutation.Variables(list);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Returns its argument unchanged, because the raw and wrapped data types are the same Data
   * class.
   */
  @Override
  public CreateAbsenceMutMutation.Data wrapData(CreateAbsenceMutMutation.Data data) {
    return data;
  }

  @Override
  public CreateAbsenceMutMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateAbsenceMutMutation.Data> responseFieldMapper() {
    return new CreateAbsenceMutMutation.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static class CreateAbsence {
    /**
     * Order matters: the marshaller and the Mapper address these entries by index, 0 for
     * __typename and 1 for ad. Only ad is marked optional.
     */
    static final ResponseField[] RESPONSE_FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forList("ad", "ad", null, true, Collections.emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final List<String> ad;

    /**
     * These caches are transient so they are left out of serialization. They are volatile so a
     * value computed on one thread is visible on another; a race only recomputes the same result.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public CreateAbsence(@NotNull String __typename, @Nullable List<String> ad) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.ad = ad;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public List<String> ad() {
      return this.ad;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(CreateAbsence.RESPONSE_FIELDS[0], CreateAbsence.this.__typename);
          // Every item is cast to String, matching the String list that Mapper builds when
          // reading.
          writer.writeList(CreateAbsence.RESPONSE_FIELDS[1], CreateAbsence.this.ad, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeString((String) item);
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "CreateAbsence{"
          + "__typename=" + __typename + ", "
          + "ad=" + ad
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateAbsence) {
        CreateAbsence that = (CreateAbsence) o;
        // __typename cannot be null because the constructor checks it, so only ad needs the
        // null-aware comparison.
        return (this.__typename.equals(that.__typename))
         && ((this.ad == null) ? (that.ad == null) : this.ad.equals(that.ad));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Worked case: h starts at 1, becomes 1000003, is XORed with the __typename hash, is
        // multiplied again (int overflow wraps), and is XORed with ad's hash. A null ad adds 0
        // while an empty list adds 1, so both differ, just as in equals.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (ad == null) ? 0 : ad.hashCode();
        // $hashCode is written before the flag, so a thread that sees the flag as true also sees
        // the stored hash.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<CreateAbsence> {
      @Override
      public CreateAbsence map(ResponseReader reader) {
        final String __typename = reader.readString(RESPONSE_FIELDS[0]);
        final List<String> ad = reader.readList(RESPONSE_FIELDS[1], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        return new CreateAbsence(__typename, ad);
      }
    }
  }

  /**
   * Data from the response after executing this GraphQL operation
   */
  public static class Data implements Operation.Data {
    /**
     * The arguments map tells the runtime that input.absences is bound to the variable named list,
     * mirroring createAbsence(input: {absences: $list}) in the query. The field is optional, so
     * createAbsence may be null.
     */
    static final ResponseField[] RESPONSE_FIELDS = {
      ResponseField.forObject("createAbsence", "createAbsence", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(1)
          .put("absences", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "list")
          .build())
        .build())
      .build(), true, Collections.emptyList())
    };

    @Nullable
    final CreateAbsence createAbsence;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@Nullable CreateAbsence createAbsence) {
      this.createAbsence = createAbsence;
    }

    @Nullable
    public CreateAbsence createAbsence() {
      return this.createAbsence;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null createAbsence is written as a null object rather than being skipped.
          writer.writeObject(RESPONSE_FIELDS[0], createAbsence != null ? createAbsence.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "createAbsence=" + createAbsence
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateAbsenceMutMutation.Data) {
        CreateAbsenceMutMutation.Data that = (CreateAbsenceMutMutation.Data) o;
        return (this.createAbsence == null) ? (that.createAbsence == null) : this.createAbsence.equals(that.createAbsence);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // With no createAbsence the hash is 1 × 1000003 XOR 0 = 1000003.
        h ^= (createAbsence == null) ? 0 : createAbsence.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<CreateAbsenceMutMutation.Data> {
      /**
       * This nested mapper keeps no state, so one instance is reused across every map call.
       */
      final CreateAbsenceMutMutation.CreateAbsence.Mapper createAbsenceFieldMapper = new CreateAbsenceMutMutation.CreateAbsence.Mapper();

      @Override
      public CreateAbsenceMutMutation.Data map(ResponseReader reader) {
        final CreateAbsenceMutMutation.CreateAbsence createAbsence = reader.readObject(RESPONSE_FIELDS[0], new ResponseReader.ObjectReader<CreateAbsenceMutMutation.CreateAbsence>() {
          @Override
          public CreateAbsenceMutMutation.CreateAbsence read(ResponseReader reader) {
            return createAbsenceFieldMapper.map(reader);
          }
        });
        return new CreateAbsenceMutMutation.Data(createAbsence);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    @NotNull
    private final List<AbsenceKeyValueType> list;

    /**
     * Holds the single entry "list" for valueMap(). valueMap() returns an unmodifiable view, so
     * callers cannot change this map through it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull List<AbsenceKeyValueType> list) {
      this.list = list;
      this.valueMap.put("list", list);
    }

    @NotNull
    public List<AbsenceKeyValueType> list() {
      return list;
    }

    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeList("list", new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              // The list is walked when marshal runs, not at construction. Null elements are
              // written as null objects.
              for (final AbsenceKeyValueType element : list) {
                listItemWriter.writeObject(element != null ? element.marshaller() : null);
              }
            }
          });
        }
      };
    }
  }

  public static final class Builder {
    /**
     * This field stays null until list(...) is called, despite the annotation; build() rejects
     * that case through checkNotNull.
     */
    @NotNull
    private List<AbsenceKeyValueType> list;

    /**
     * The constructor is package-private, so outside callers start from
     * CreateAbsenceMutMutation.builder().
     */
    Builder() {
    }

    public Builder list(@NotNull List<AbsenceKeyValueType> list) {
      this.list = list;
      return this;
    }

    public CreateAbsenceMutMutation build() {
      Utils.checkNotNull(list, "list == null");
      return new CreateAbsenceMutMutation(list);
    }
  }
}
