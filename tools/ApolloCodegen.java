/*
 * Parses every .graphql document in one directory against an introspection schema and writes the
 * generated Java classes into an output directory, with every generated class put in one given
 * package.
 */
import com.apollographql.apollo.compiler.GraphQLCompiler;
import com.apollographql.apollo.compiler.NullableValueType;
import com.apollographql.apollo.compiler.PackageNameProvider;
import com.apollographql.apollo.compiler.parser.GraphQLDocumentParser;
import com.apollographql.apollo.compiler.parser.Schema;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Apollo 1.x Java codegen. Args: <schema.json> <outDir> <package> <dir of *.graphql>. Needs apollo-compiler 1.2.0. */
public class ApolloCodegen {
  public static void main(String[] a) throws Exception {
    PackageNameProvider p = new PackageNameProvider(a[2], a[2], a[2]);
    // If the directory does not exist, listFiles gives null and the sort below throws a
    // NullPointerException.
    File[] docs = new File(a[3]).listFiles((d, n) -> n.endsWith(".graphql"));
    // listFiles returns files in no set order, so sorting by path fixes the order in which the
    // documents are parsed.
    Arrays.sort(docs);
    // The custom scalar Date is mapped to java.lang.String in the generated code.
    new GraphQLCompiler().write(new GraphQLCompiler.Arguments(
        new GraphQLDocumentParser(Schema.Companion.parse(new File(a[0])), p).parse(Arrays.asList(docs)),
        new File(a[1]), Collections.singletonMap("Date", "java.lang.String"), true, p, false, null,
        NullableValueType.ANNOTATED, false, false, false, false));
  }
}
