package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
    List<SourceFieldDeclaration> fields = ((SourceClassBody) e.getChildren().get(1)).getSourceFieldDeclarations();

    assertEquals(2, fields.get(0).getModifiers());
    assertEquals(8, fields.get(1).getModifiers());
    SourceClass i = file.getSourceClass("I");
    SourceFieldDeclaration z = ((SourceClassBody) i.getChildren().get(1)).getSourceFieldDeclarations().get(0);
    assertEquals(1 | 8 | 0x10, z.getModifiers());
  }
}
