package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ExpressionTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

/**
 * Package declaration. Its extent starts at the doc comment when there is one, else at the first
 * annotation, else at the package keyword, and ends after the ';'.
 */
class JavacPackage extends JavacHasModifiers<ExpressionTree, JavacElement> implements SourcePackage {
   private List<? extends AnnotationTree> annotations;
      
   JavacPackage(ExpressionTree pid, List<? extends AnnotationTree> annotations, JavacElement parent) {
      super(pid, parent);
      this.annotations = annotations;
   }
   
   public int getSymbolKind() {
      return 21;
   }
   
   public int getStartOffset() {
      // A value below -10 marks the start offset as not yet computed. It is computed once and then
      // cached.
      if (startOffset < -10) {
         startOffset = getStartOffsetImpl();
      }
      return startOffset;
   }
   
   private int getStartOffsetImpl() {
      SourceDocComment comment = getDocComment();
      if (comment != null) {
         int docStartOffset = comment.getStartOffset();
         if (docStartOffset >= 0) {
            return docStartOffset;
         }
      }
      if (!annotations.isEmpty()) {
         return getJavacFile().getStartOffset(annotations.get(0));
      }
      return getStartOffsetWithPackage();
   }

   private int getStartOffsetWithPackage() {
      // Source token doesn't have starting location that includes the package keyword
      // so we have to use a token-based workaround to get the offset;
      int startOffset = getJavacFile().getStartOffset(getTree());
      if (startOffset >= 0) {
         JavacFile javacFile = getJavacFile();
         // Walks back one offset at a time from just before the name, past offsets with no token.
         // It returns the start of the first 125 token, or the name's own start if there is none.
         for (int tokenOffset = startOffset - 1; tokenOffset >= 0; --tokenOffset) {
            SourceToken token = javacFile.getTokenAt(tokenOffset);
            if (token != null && token.getTokenValue() == 125) {
               return token.getTokenStart();
            }
         }
      }
      return startOffset;
   }

   public int getEndOffset() {
      // The name's tree ends before the ';', the declaration's tree after it.
      if (endOffset < -10) {
         endOffset = getJavacFile().getEndOffset(getJavacFile().getTree().getPackage());
      }
      return endOffset;
   }

   public SourceName getNameElement() {
      return (SourceName)getChild((byte) 20);
   }

   public void setNameElement(SourceName name) {
      throw new UnsupportedOperationException();
   }

   public String getName() {
      return getTree().toString();
   }

   public void setName(String name) {
      throw new UnsupportedOperationException();
   }

   public int getElementKind() {
      return 9;
   }
      
   protected List<SourceElement> getChildrenImpl() {
      List<SourceElement> children = new ArrayList<SourceElement>(1);
      List<SourceAnnotation> annotations = getSourceAnnotationsImpl();
      // Annotations are built first because the doc-comment search takes them as input.
      SourceDocComment comment = getDocCommentImpl(annotations);
      if (comment != null) {
         children.add(comment);
      }
      children.addAll(annotations);
      // The name is always the last child.
      children.add(new JavacName(getTree(), this));
      return children;
   }

   protected List<? extends AnnotationTree> getAnnotationTrees() {
      return annotations;
   }
   
   public JavaElement getCompiledObject() {
      return this;
   }
   
   public int getModifiers() {
      // Package can't have any modifiers
      return 0;
   }
   
   public boolean isFinal() {
      return false;
   }
   
   public SourceDocComment getDocComment() {
      return (SourceDocComment)getChild((byte) 71);
   }
   
   /**
    * Uses the keyword-inclusive start rather than getStartOffset(). getStartOffset() itself asks
    * for the doc comment, which is built here.
    */
   private SourceDocComment getDocCommentImpl(List<SourceAnnotation> annotations) {
      // Doc comment must be looked for, since it is not provided through the tree API
      int startOffset = getStartOffsetWithPackage();
      int endOffset = getEndOffset();
      // No doc comment is searched for when either offset is unknown or the range is reversed.
      if (startOffset >= 0 && endOffset >= startOffset) {
         return JavacUtils.getDocComment(this, startOffset, endOffset, getJavacFile(), annotations);
      }
      return null;
   }
}
