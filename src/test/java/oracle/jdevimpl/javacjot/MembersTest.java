/*
 * Checks the modifier bits reported for fields and methods, including modifiers that an interface
 * implies but the source does not write. The numbers are java.lang.reflect.Modifier values: 1
 * public, 2 private, 8 static, 0x10 final.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;

class MembersTest {
  @Test
  void fieldModifiersAreImplicitInInterfacesOnly() throws Exception {
    JavacFile file = Sources.parse("E.java",
        "enum E { A; private int x; static int y; }\ninterface I { int Z = 1; }\n");
    SourceClass e = file.getSourceClass("E");
    // The enum's second child is cast to its body, and its field declarations are read in order.
    List<SourceFieldDeclaration> fields = ((SourceClassBody) e.getChildren().get(1)).getSourceFieldDeclarations();

    // Exactly private for x and exactly static for y: an enum adds no modifier to its fields.
    assertEquals(2, fields.get(0).getModifiers());
    assertEquals(8, fields.get(1).getModifiers());
    SourceClass i = file.getSourceClass("I");
    SourceFieldDeclaration z = ((SourceClassBody) i.getChildren().get(1)).getSourceFieldDeclarations().get(0);
    // The bare interface constant Z reports public, static and final all at once.
    assertEquals(1 | 8 | 0x10, z.getModifiers());
  }

  @Test
  void interfaceMethodsAreAbstractUnlessDefaultStaticOrPrivate() throws Exception {
    SourceClass lookup = Sources.parse("Lookup.java",
        "interface Lookup<X> {\n"
        + "  static <Y> Lookup<Y> empty() { return null; }\n"
        + "  X get();\n"
        + "  default X orNull() { return null; }\n"
        + "  private void check() {}\n"
        + "}\n").getSourceClass("Lookup");
    List<Boolean> isAbstract = new ArrayList<>();
    for (String name : List.of("empty", "get", "orNull", "check")) {
      isAbstract.add(((JavacMethod) lookup.getSourceMethods(name).iterator().next()).isAbstract());
    }
    // Only the bodyless get counts as abstract; the static, default and private methods have
    // bodies. The private check reports 2 alone, with no public bit added.
    assertEquals(List.of(false, true, false, false), isAbstract);
    // A private interface method is not implicitly public.
    assertEquals(2, ((JavacMethod) lookup.getSourceMethods("check").iterator().next()).getModifiers());
  }
}
