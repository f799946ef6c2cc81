/*
 * Stand-in for the host library's SourceVisitor, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.util;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;

/**
 * Walks a source element and all its descendants, and calls one whenEnter hook for each element,
 * chosen by its symbol kind. Subclasses override the hooks they need; the others do nothing.
 */
public class SourceVisitor {
  public void visit(SourceElement root) {
    if (root == null) {
      return;
    }
    enter(root);
    for (SourceElement child : root.getChildren()) {
      visit(child);
    }
  }

  private void enter(SourceElement element) {
    switch (element.getSymbolKind()) {
      case 27:
        whenEnterTypeRef((SourceTypeReference) element);
        break;
      case 70:
        whenEnterDocBlockTag((SourceDocBlockTag) element);
        break;
      case 71:
        whenEnterDocComment((SourceDocComment) element);
        break;
      case 72:
        whenEnterDocDescription((SourceDocDescription) element);
        break;
      case 73:
        whenEnterDocInlineTag((SourceDocInlineTag) element);
        break;
      case 74:
        whenEnterDocReference((SourceDocReference) element);
        break;
      case 75:
        whenEnterDocTagName((SourceDocTagName) element);
        break;
      case 76:
        whenEnterDocTextFragment((SourceDocTextFragment) element);
        break;
      default:
        break;
    }
  }

  public void whenEnterTypeRef(SourceTypeReference element) {
  }

  public void whenEnterDocBlockTag(SourceDocBlockTag element) {
  }

  public void whenEnterDocComment(SourceDocComment element) {
  }

  public void whenEnterDocDescription(SourceDocDescription element) {
  }

  public void whenEnterDocInlineTag(SourceDocInlineTag element) {
  }

  public void whenEnterDocReference(SourceDocReference element) {
  }

  public void whenEnterDocTagName(SourceDocTagName element) {
  }

  public void whenEnterDocTextFragment(SourceDocTextFragment element) {
  }
}
