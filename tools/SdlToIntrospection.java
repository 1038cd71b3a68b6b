/*
 * Builds a schema from an SDL file, runs the standard introspection query on it, and writes the
 * result as indented JSON.
 */
import com.squareup.moshi.Moshi;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.introspection.IntrospectionQuery;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.UnExecutableSchemaGenerator;
import java.nio.file.Files;
import java.nio.file.Paths;

/** SDL schema -> introspection schema.json. Args: <schema.graphqls> <schema.json>. Needs graphql-java 26.2, moshi 1.8. */
public class SdlToIntrospection {
  public static void main(String[] a) throws Exception {
    // The schema has no data fetchers, which is enough here because introspection fields are
    // resolved from the schema itself.
    ExecutionResult r = GraphQL.newGraphQL(UnExecutableSchemaGenerator.makeUnExecutableSchema(
        new SchemaParser().parse(Files.readString(Paths.get(a[0]))))).build().execute(IntrospectionQuery.INTROSPECTION_QUERY);
    // Any error stops the run before the output file is written.
    if (!r.getErrors().isEmpty()) throw new IllegalStateException(r.getErrors().toString());
    // toAbsolutePath makes sure a bare file name still has a parent directory to create.
    Files.createDirectories(Paths.get(a[1]).toAbsolutePath().getParent());
    // serializeNulls keeps null-valued fields in the JSON instead of dropping them.
    Files.writeString(Paths.get(a[1]), new Moshi.Builder().build().adapter(Object.class).serializeNulls().indent("  ").toJson(r.toSpecification()));
  }
}
