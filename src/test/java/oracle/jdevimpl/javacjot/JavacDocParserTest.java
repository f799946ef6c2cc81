/*
 * Tests the parsing of Javadoc comments in parsed Java source: how comments are split into a
 * description and block and inline tags, how references resolve to classes, members and
 * parameters, and where each element sits in the file. Each test parses source afresh through
 * Sources.parse, usually the shared SRC text or a small method wrapper built by docOf. It then
 * reaches declarations through the members helpers and compares tag names, doc text, normalized
 * references and offsets. No state is shared between tests besides the constant SRC.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

class JavacDocParserTest {
  static final String SRC =
      "package p;\n"
      + "\n"
      + "import java.io.IOException;\n"
      + "import java.util.List;\n"
      + "\n"
      + "/** The class, see {@link Inner}.\n"
      + " * @see C */\n"
      + "public class C {\n"
      + "  /** The foo. */\n"
      + "  public static final int FOO = 1;\n"
      + "\n"
      + "  /**\n"
      + "   * Adds the numbers.\n"
      + "   * Uses {@link List#add(int, Object)}, {@code a < b} and {@value #FOO}.\n"
      + "   * @param x the x\n"
      + "   * @return the result\n"
      + "   * @throws IOException when bad\n"
      + "   * @see #m(int)\n"
      + "   * @deprecated use another\n"
      + "   * @serialField name String the name\n"
      + "   * @custom whatever\n"
      + "   * @hidden\n"
      + "   */\n"
      + "  int m(int x) throws IOException {\n"
      + "    return x;\n"
      + "  }\n"
      + "\n"
      + "  static class Inner {\n"
      + "    List<String> items;\n"
      + "  }\n"
      + "}\n";

  /** The members of the top-level class of a file, in source order. */
  private static List<SourceElement> members(JavacFile file) {
    // Takes the last child of the primary class as its body and returns that body's children, so
    // for SRC get(1) is the method m.
    SourceClass c = file.getSourcePrimaryClass();
    return c.getChildren().get(c.getChildren().size() - 1).getChildren();
  }

  /** The members of the class whose doc comment holds the given element. */
  private static List<SourceElement> members(SourceDocElement element) {
    // Requires the doc element's owning file to be a JavacFile, or the cast fails.
    return members((JavacFile) element.getOwningSourceFile());
  }

  private static SourceDocComment methodDoc() throws Exception {
    return ((SourceMember) members(Sources.parse("p/C.java", SRC)).get(1)).getDocComment();
  }

  /** The doc comment of a method written after the given comment text. */
  private static JavacDocComment docOf(String comment) throws Exception {
    // Wraps the comment before a single method in class C, so that method is member 0 and its doc
    // comment is the one returned.
    String src = "package p;\nclass C {\n  " + comment + "\n  int m(int x) { return x; }\n}\n";
    return (JavacDocComment) ((SourceMember) members(Sources.parse("p/C.java", src)).get(0)).getDocComment();
  }

  private static List<String> names(Iterable<? extends SourceDocTag> tags) {
    // Keeps tag names in iteration order, duplicates included, so tests can compare whole
    // sequences.
    List<String> names = new ArrayList<>();
    for (SourceDocTag tag : tags) {
      names.add(tag.getName());
    }
    return names;
  }

  private static String text(SourceElement element) {
    return ((SourceDocElement) element).getDocText();
  }

  @Test
  void givesTheDescriptionOfAMethodDocComment() throws Exception {
    SourceDocComment doc = methodDoc();
    // The description keeps the newline after the opening delimiter and drops each line's margin;
    // the expected text has a space before the comma and the period that follow inline tags.
    assertEquals("\nAdds the numbers.\nUses {@link List#add(int, Object)} , {@code a < b} and {@value #FOO} .\n",
        text(((JavacDocComment) doc).getDescription()));
  }

  @Test
  void readsTheBlockTagsOfAMethodDocComment() throws Exception {
    JavacDocComment doc = (JavacDocComment) methodDoc();
    // Block tags come in source order, and the non-standard @custom is listed with the standard
    // ones.
    assertEquals(List.of("@param", "@return", "@throws", "@see", "@deprecated", "@serialField", "@custom",
        "@hidden"), names(doc.getBlockTags()));

    JavacDocReference x = (JavacDocReference) doc.findParameterTag("x").getReference();
    assertEquals("x", x.getNormalizedText());
    // The @param reference resolves to the parameter declaration, whose start is the type "int",
    // not the name x.
    assertEquals(SRC.indexOf("int x)"), ((SourceElement) x.getResolvedParameter()).getStartOffset());
    // A block tag's own text starts with its name and keeps its line end.
    assertEquals("@return the result\n", text(doc.getBlockTags().get(1)));
    JavacDocReference thrown = (JavacDocReference) doc.findExceptionTag("IOException").getReference();
    // The simple name in @throws resolves through the file's import to the qualified class.
    assertEquals("java.io.IOException", thrown.getResolvedClass().getQualifiedName());
    SourceDocTag see = doc.getBlockTags().get(3);
    assertTrue(see.isReference());
    assertEquals("#m(int)", see.getReference().getNormalizedText());
    // #m(int) resolves to the same member object the class body holds for m, not to a copy.
    assertSame(members(doc).get(1), ((JavacDocReference) see.getReference()).getResolvedMember());
    assertTrue(doc.isDeprecated());
    JavacDocTag serialField = (JavacDocTag) doc.getBlockTags().get(5);
    // @serialField is split into a field-name reference and a field-type reference.
    assertEquals("name", serialField.getFieldNameReference().getNormalizedText());
    assertEquals("String", serialField.getFieldTypeReference().getNormalizedText());
  }

  @Test
  void readsTheInlineTagsOfAMethodDocComment() throws Exception {
    JavacDocComment doc = (JavacDocComment) methodDoc();
    List<SourceDocTag> inline = new ArrayList<>(doc.getInlineTags());
    assertEquals(List.of("@link", "@code", "@value"), names(inline));
    assertTrue(inline.get(0).isReference());
    // Normalizing drops the space inside the parameter list: "List#add(int, Object)" becomes
    // "List#add(int,Object)".
    assertEquals("List#add(int,Object)", inline.get(0).getReference().getNormalizedText());
    JavaMember add = ((JavacDocReference) inline.get(0).getReference()).getResolvedMember();
    assertEquals("java.util.List", add.getOwningClass().getRawName());
    // The reference picks the two-parameter add of the library List, not the one-parameter
    // overload.
    assertEquals(2, ((JavaMethod) add).getParameterTypes().length);
    // An inline tag's text is kept whole, "<" included.
    assertEquals("{@code a < b}", text(inline.get(1)));
    assertTrue(inline.get(2).isReference());
    assertEquals("#FOO", inline.get(2).getReference().getNormalizedText());
    JavaMember foo = ((JavacDocReference) inline.get(2).getReference()).getResolvedMember();
    // {@value #FOO} resolves to the FOO field, found by its offset in SRC.
    assertEquals(SRC.indexOf("FOO = 1"), ((SourceElement) foo).getStartOffset());
  }

  @Test
  void resolvesClassReferencesOfAClassDocComment() throws Exception {
    JavacFile file = Sources.parse("p/C.java", SRC);
    SourceClass c = file.getSourcePrimaryClass();
    List<JavacDocReference> references = new ArrayList<>();
    // getReferences yields plain objects, so each is cast while collecting.
    for (Object reference : ((JavacDocComment) c.getDocComment()).getReferences()) {
      references.add((JavacDocReference) reference);
    }
    // References come in source order: {@link Inner} first, resolving to the nested class at
    // member 2, then @see C, resolving to the class itself.
    assertSame(members(file).get(2), references.get(0).getCompiledObject());
    assertSame(c, references.get(1).getCompiledObject());
  }

  @Test
  void resolvesAMemberClassNamedThroughItsImportedOuterClass() throws Exception {
    // The source mixes a single-type import, an on-demand import, an import from a second file and
    // a class nested in the file's own class.
    String src = "package p;\n"
        + "import java.util.Map;\nimport java.util.concurrent.*;\nimport q.Outer;\n"
        + "/** {@link Map.Entry}, {@link Entry}, {@link ConcurrentHashMap.KeySetView},\n"
        + " * {@link Outer.Inner.Deeper}, {@link java.util.Map.Entry}, {@link Own.Deeper}.\n"
        + " * @see Map.Entry#getKey() */\n"
        + "class C { static class Own { static class Deeper { } } }\n";
    // The extra path and source pair adds q/Outer.java, so that q.Outer can resolve.
    JavacFile file = Sources.parse("p/C.java", src, "q/Outer.java",
        "package q;\npublic class Outer { public static class Inner { public static class Deeper { } } }\n");
    List<String> resolved = new ArrayList<>();
    for (Object reference : ((JavacDocComment) file.getSourcePrimaryClass().getDocComment()).getReferences()) {
      JavaType type = ((JavacDocReference) reference).getResolvedClass();
      resolved.add(type == null ? null : type.getQualifiedName());
    }
    // The bare Entry stays unresolved (null) even though Map is imported, while qualified and
    // partly qualified names resolve; the @see reference comes last, after all inline ones.
    assertEquals(Arrays.asList("java.util.Map.Entry", null, "java.util.concurrent.ConcurrentHashMap.KeySetView",
        "q.Outer.Inner.Deeper", "java.util.Map.Entry", "p.C.Own.Deeper", "java.util.Map.Entry"), resolved);
    JavacDocReference see = (JavacDocReference) ((JavacDocComment) file.getSourcePrimaryClass().getDocComment())
        .getBlockTags().get(0).getReference();
    // The member part of "Map.Entry#getKey()" resolves on the nested type Entry.
    assertEquals("getKey", see.getResolvedMember().getName());
    assertEquals("java.util.Map.Entry", see.getResolvedMember().getOwningClass().getQualifiedName());
  }

  @Test
  void marksHiddenAndNonStandardTags() throws Exception {
    SourceMember m = (SourceMember) members(Sources.parse("p/C.java", SRC)).get(1);
    // The @hidden block tag marks the member itself as hidden.
    assertTrue(m.isHidden());
    JavacDocComment doc = (JavacDocComment) m.getDocComment();
    // Only a tag at the start of a line or after a brace is a tag.
    assertFalse(docOf("/** Shown. @hidden */").isHidden());
    // Index 6 is @custom, which is not a standard tag, while @hidden at index 7 is.
    JavacDocTag custom = (JavacDocTag) doc.getBlockTags().get(6);
    assertEquals("@custom", custom.getName());
    assertFalse(custom.isStandard());
    assertTrue(((JavacDocTag) doc.getBlockTags().get(7)).isStandard());
  }

  @Test
  void putsEveryDocElementAtItsTextInTheFile() throws Exception {
    JavacDocComment doc = (JavacDocComment) methodDoc();
    assertEquals(SRC.indexOf("/**\n"), doc.getStartOffset());
    assertEquals(SRC.indexOf("*/\n  int m") + 2, doc.getEndOffset());
    // Every descendant must lie within the comment and have a start no later than its end.
    for (SourceElement element : doc.getChildrenRecursive((byte) 0)) {
      assertTrue(doc.getStartOffset() <= element.getStartOffset()
          && element.getStartOffset() <= element.getEndOffset()
          && element.getEndOffset() <= doc.getEndOffset(), element.toString());
      // For these two kinds, the parsed doc text must equal the raw text in the file.
      if (element.getSymbolKind() == 75 || element.getSymbolKind() == 74) {
        assertEquals(text(element), element.getText());
      }
    }
  }

  @Test
  void findsTheDocCommentOfEachKindOfDeclaration() throws Exception {
    // Covers enum constants, a doc before an annotation, a field declaring two variables, a doc
    // after an annotation and an undocumented method.
    String src = "package p;\n"
        + "/** E doc */\n"
        + "enum E {\n"
        + "  /** A doc */\n"
        + "  A,\n"
        + "  /** B doc */ @Deprecated B;\n"
        + "  /** f doc */\n"
        + "  int f, g;\n"
        + "  /** m doc */\n"
        + "  @Deprecated\n"
        + "  void m() { }\n"
        + "  @Deprecated /** n doc */ void n() { }\n"
        + "  void o() { }\n"
        + "}\n";
    JavacFile file = Sources.parse("p/E.java", src);
    assertEquals("E doc", text(file.getSourcePrimaryClass().getDocComment()));
    List<String> docs = new ArrayList<>();
    for (SourceElement member : members(file)) {
      SourceDocComment doc = ((SourceMember) member).getDocComment();
      docs.add(doc == null ? null : text(doc));
    }
    // "int f, g" counts as one member here, so there are six entries; n's doc is found even though
    // an annotation comes before it.
    assertEquals(Arrays.asList("A doc", "B doc", "f doc", "m doc", "n doc", null), docs);

    JavacFile info = Sources.parse("p/package-info.java", "/** Pkg doc. */\n@Deprecated\npackage p;\n");
    // In package-info, the package is the file's first child, and its doc is found ahead of the
    // annotation.
    assertEquals("Pkg doc.", text(((JavacPackage) info.getChildren().get(0)).getDocComment()));
    // An annotated package with no doc comment, the annotation first in the file.
    info = Sources.parse("p/package-info.java", "@Deprecated\npackage p;\n");
    assertNull(((JavacPackage) info.getChildren().get(0)).getDocComment());
  }

  @Test
  void interleavesCommentsAsLexicalComments() throws Exception {
    // Puts a line comment before a field and a block comment directly before a method's doc
    // comment.
    String src = "class C {\n  // one\n  int f;\n  /* two */ /** doc */\n  void m() { }\n}\n";
    JavacFile file = Sources.parse("C.java", src);
    SourceElement body = file.getSourcePrimaryClass().getChildren().get(1);
    List<String> children = new ArrayList<>();
    // With this flag the body's children include comments in source order; the expected list shows
    // that the doc comment itself gets no entry of its own.
    for (SourceElement child : body.getChildren(0x20000)) {
      children.add(child.getSymbolKind() + (child.getSymbolKind() == 77 ? " " + child.getText() : ""));
    }
    assertEquals(List.of("77 // one", "9", "77 /* two */", "19"), children);
  }

  @Test
  void listsThePossibleTypesOfAFile() throws Exception {
    List<String> types = new ArrayList<>(Sources.parse("p/C.java", SRC).getPossibleTypes());
    // Sorted first, so the check does not depend on the order the collection returns.
    Collections.sort(types);
    // Names from code only: Object, which appears only inside a doc comment, is absent, while the
    // primitive int and the type argument String are present.
    assertEquals(List.of("IOException", "List", "String", "int"), types);
  }

  @Test
  void parsesInlineTags() throws Exception {
    // Covers bare braces, nested braces in @code, an empty, a quoted and a markup target, a link
    // broken across lines with a label, two tags with no space between them, an unknown tag and an
    // empty @value.
    JavacDocComment doc = docOf("/** A { b } {@code {a} b} {@link} {@link \"q\"} {@linkplain <a> x} {@link\n"
        + "   * #m(int) label} {@docRoot}{@inheritDoc} {@foo bar} {@value} */");
    List<SourceDocTag> inline = new ArrayList<>(doc.getInlineTags());
    // The bare "{ b }" produces no tag, so the first name is @code.
    assertEquals(List.of("@code", "@link", "@link", "@linkplain", "@link", "@docRoot", "@inheritDoc", "@foo",
        "@value"), names(inline));
    // A brace without a tag stays text, and braces nest inside an inline tag.
    assertEquals("A { b }", text(doc.getDescription().getChildren().get(0)));
    assertEquals("{@code {a} b}", text(inline.get(0)));
    // No reference for an empty target, nor for a quoted or a markup one.
    for (int i = 1; i < 4; i++) {
      assertNull(inline.get(i).getReference(), "tag " + i);
    }
    // The line break and margin inside the tag are skipped; the target is taken first and the rest
    // becomes the label.
    assertEquals("#m(int)", inline.get(4).getReference().getNormalizedText());
    assertEquals("label", text(((JavacDocTag) inline.get(4)).getDescription()));
    // @docRoot holds a single child.
    assertEquals(1, inline.get(5).getChildren().size());
    // Index 7 is the unknown @foo.
    assertFalse(((JavacDocTag) inline.get(7)).isStandard());
    // {@value} keeps an empty reference, so it counts as a reference.
    assertTrue(inline.get(8).isReference());

    // An unclosed inline tag ends where a line starts with a tag, which stays a block tag.
    doc = docOf("/**\n   * Adds, see {@link #m(int)\n   * @param x how much\n   */");
    // The unclosed @link stops at the line that starts with @param.
    assertEquals(List.of("@link"), names(doc.getInlineTags()));
    assertEquals(List.of("@param"), names(doc.getBlockTags()));
    JavacDocTag param = (JavacDocTag) doc.findParameterTag("x");
    // The parameter resolves to the declaration whose text is "int x".
    assertEquals("int x", ((SourceElement) ((JavacDocReference) param.getReference()).getResolvedParameter()).getText());
    assertEquals("how much\n", text(param.getDescription()));
  }

  @Test
  void parsesBlockTags() throws Exception {
    // Covers a tag in mid-line, lines with no margin, a lone @param, quoted, markup and empty @see
    // tags, a @see with parameter names and a dotted tag name on the closing line.
    JavacDocComment doc = docOf("/** Text @notatag more\n"
        + "     no margin\n"
        + "     @param\n"
        + "   * @see \"The Spec\"\n"
        + "   * @see <a href=\"u\">x</a>\n"
        + "   * @see C#m(int count, String s) the m\n"
        + "   * @see\n"
        + "   * @foo.bar z */");
    // The mid-line @notatag stays text, and the leading spaces of a line with no "*" margin are
    // still stripped.
    assertEquals("Text @notatag more\nno margin\n", text(doc.getDescription()));
    List<SourceDocTag> tags = new ArrayList<>(doc.getBlockTags());
    assertEquals(List.of("@param", "@see", "@see", "@see", "@see", "@foo.bar"), names(tags));
    // An @param with no name has no reference.
    assertNull(tags.get(0).getReference());
    assertFalse(tags.get(1).isReference());
    assertEquals("\"The Spec\"\n", text(((JavacDocTag) tags.get(1)).getDescription()));
    assertFalse(tags.get(2).isReference());
    // Normalizing drops parameter names: "C#m(int count, String s)" becomes "C#m(int,String)".
    assertEquals("C#m(int,String)", tags.get(3).getReference().getNormalizedText());
    // The empty @see at index 4 holds a single child.
    assertEquals(1, tags.get(4).getChildren().size());
    assertEquals("z", text(((JavacDocTag) tags.get(5)).getDescription()));

    // Line ends of \r\n; a comment on a single line leaves its closing */ out of the text.
    doc = docOf("/**\r\n   * One\r\n   * @return two\r\n   */");
    // \r\n line ends are kept as they are in both the description and the tag text.
    assertEquals("\r\nOne\r\n", text(doc.getDescription()));
    assertEquals("two\r\n", text(((JavacDocTag) doc.getBlockTags().get(0)).getDescription()));
    assertEquals("x", text(docOf("/** x */").getDescription()));
  }
}
