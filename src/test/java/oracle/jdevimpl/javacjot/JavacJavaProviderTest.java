/*
 * Checks the JavaProvider that a parsed JavacFile hands out. It looks up classes by source name,
 * by VM name, as primitive, array or parameterized types; it also finds packages, text buffers
 * read from URLs, and source classes by qualified name. Because the provider comes from the file,
 * the file's own classes are visible to it next to the platform classes. Type signatures are
 * compared as strings in the class-file signature form.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;

class JavacJavaProviderTest {
  @Test
  void resolvesClassesPackagesBuffersAndSourceClasses(@TempDir Path dir) throws Exception {
    JavacFile file = Sources.parse("a/b/Outer.java",
        "package a.b;\n"
        + "public class Outer {\n"
        + "  public static class Inner {}\n"
        + "}\n");
    JavaProvider provider = file.getProvider();

    // Dotted names of a nested class map to VM names with '/' between packages and '$' before the
    // nested class, so Map.Entry becomes java/util/Map$Entry.
    assertEquals("java/util/List", provider.getClass("java.util.List").getVMName());
    assertEquals("java/util/Map$Entry", provider.getClass("java.util.Map.Entry").getVMName());
    // An array name such as int[][] gives an array class whose descriptor has one '[' per
    // dimension before the primitive code I.
    JavaClass matrix = provider.getClass("int[][]");
    assertTrue(matrix.isArray());
    assertEquals("[[I", matrix.getDescriptor());
    // A name with type arguments gives a class whose signature lists each argument as L...; inside
    // '<' and '>', nesting one level further for arguments that are generic themselves.
    assertEquals("Ljava/util/Map<Ljava/lang/String;Ljava/lang/Integer;>;",
        provider.getClass("java.util.Map<java.lang.String,java.lang.Integer>").getTypeSignature());
    // Type arguments with type arguments of their own, or of an array type.
    assertEquals("Ljava/util/Map<Ljava/lang/String;Ljava/util/List<Ljava/lang/Integer;>;>;",
        provider.getClass("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>").getTypeSignature());
    // The brackets belong to the argument, not to the list, so the list is no array and only its
    // argument gets the leading '['.
    JavaClass listOfArrays = provider.getClass("java.util.List<java.lang.String[]>");
    assertFalse(listOfArrays.isArray());
    assertEquals("Ljava/util/List<[Ljava/lang/String;>;", listOfArrays.getTypeSignature());
    JavaClass primitive = provider.getClass("int");
    assertTrue(primitive.isPrimitive());
    assertEquals("I", primitive.getDescriptor());
    // getClassByVMName works the other way: '/' and '$' both become '.' in the qualified name.
    assertEquals("a.b.Outer.Inner", provider.getClassByVMName("a/b/Outer$Inner").getQualifiedName());
    // getArrayType wraps the component type the given number of times, twice here.
    JavaType strings = provider.getArrayType(provider.getClass("java.lang.String"), 2);
    assertEquals("java.lang.String[][]", strings.getQualifiedName());

    assertTrue(provider.getPackage("java.util").exists());
    // An unknown package still comes back as an object carrying the name; it reports exists()
    // false instead of being null.
    JavaPackage unknown = provider.getPackage("no.such");
    assertFalse(unknown.exists());
    assertEquals("no.such", unknown.getName());
    // The unnamed package, here holding a class, is the owner of java and has no owner itself.
    JavaProvider inUnnamed = Sources.parse("T.java", "class T {}").getProvider();
    // Going up from java reaches the unnamed package, whose name is empty, and above that there is
    // no owner.
    JavaPackage top = ((JavacJavaPackage) inUnnamed.getPackage("java")).getOwningPackage();
    assertEquals("", top.getName());
    assertNull(((JavacJavaPackage) top).getOwningPackage());

    Path text = dir.resolve("T.java");
    Files.writeString(text, "class T {}\n");
    // The URL of an existing file gives a buffer holding its exact text; the URL of a missing file
    // gives null.
    TextBuffer buffer = provider.getTextBuffer(text.toUri().toURL());
    assertEquals("class T {}\n", buffer.getString(0, buffer.getLength()));
    assertNull(provider.getTextBuffer(dir.resolve("missing.java").toUri().toURL()));

    // The provider returns the same object that the file's nested look-up returns, so each source
    // class has one instance; an unknown name gives null.
    assertSame(file.getSourceClass("Outer").getSourceClass("Inner"), provider.getSourceClass("a.b.Outer.Inner"));
    assertNull(provider.getSourceClass("a.b.Missing"));
  }

  @Test
  void resolvesTypeArgumentsAtAnyDepthAndMembersOfParameterizedTypes() throws Exception {
    // Box is generic and has inner classes, so names can put type arguments on an outer class
    // before naming a member of it.
    JavaProvider provider = Sources.parse("storage/Box.java",
        "package storage;\n"
        + "class Box<T> { class Slot { class Deep {} } class Pair<U> {} }\n").getProvider();
    // Each name must come back unchanged through getClass and getQualifiedName, including ", "
    // separators, arguments nested three deep, arrays of parameterized types and arguments on the
    // outer class of an inner class.
    for (String name : List.of(
        "java.util.List<java.util.List<java.util.List<java.lang.String>>>",
        "java.util.Map<java.util.List<java.util.Set<java.lang.String>>, java.lang.Integer>",
        "java.util.Map<java.lang.String, java.util.Map<java.lang.Integer, java.util.List<java.lang.Long>>>",
        "java.util.List<java.util.List<java.lang.String>[]>",
        "storage.Box<java.lang.String>.Slot",
        "storage.Box<java.util.List<java.lang.String>>.Pair<java.util.Map<java.lang.String, java.lang.Integer>>",
        "storage.Box<java.lang.String>.Slot.Deep")) {
      assertEquals(name, provider.getClass(name).getQualifiedName());
    }
    // Written without spaces after the commas, the name still parses, and each nested level closes
    // with its own ">;".
    assertEquals("Ljava/util/Map<Ljava/lang/String;Ljava/util/Map<Ljava/lang/Integer;Ljava/util/List<Ljava/lang/Long;>;>;>;",
        provider.getClass("java.util.Map<java.lang.String,java.util.Map<java.lang.Integer,java.util.List<java.lang.Long>>>")
            .getTypeSignature());
    // The outer class's type argument is dropped from the VM name, which stays storage/Box$Slot.
    assertEquals("storage/Box$Slot", provider.getClass("storage.Box<java.lang.String>.Slot").getVMName());
  }
}
