package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.lang.reflect.Modifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

/**
 * An instance of the SourceFieldDeclaration interface.  Similar to JavacLocalVariableDeclaration,
 * the JavacFieldDeclaration can actually represent *multiple* fields.
 */
class JavacFieldDeclaration extends JavacMember<Tree,JavacClassBody> implements SourceFieldDeclaration
{
  /**
   * Holds the variables in source order. The type and modifiers are read from the first one, and
   * the end offset comes from the last.
   */
  private List<VariableTree> decls;
  
  JavacFieldDeclaration(List<VariableTree> decls,
                        JavacClassBody parent)
  {
    // No single tree covers the whole declaration, so none is passed up and the offsets are worked
    // out from the variables.
    super(null, parent);
    this.decls = decls;
  }
  
  public int getSymbolKind()
  {
    return 9;
  }

  protected SourceDocComment getDocCommentImpl(List<SourceAnnotation> annotations)
  {
    // Determine the starting range.  Start at the start offset of the
    // first declaration using JJavac.
    return JavacUtils.getDocComment(this, getStartOffsetBasedOnVars(), getEndOffset(), 
                                    getJavacFile(), annotations);
  }

  public int getStartOffset() 
  {
    // A cached value below -10 means it has not been computed yet. A result of -1 is cached like
    // any other offset and is not recomputed.
    if (startOffset < -10)
    {      
      startOffset = getStartOffsetImpl();
    }
    return startOffset;
  }
  
  private int getStartOffsetImpl()
  {
    // Start with the offset of the javadoc, if it exists
    int startOffset = -1;
    SourceDocComment comment = getDocComment();
    if (comment != null)
      startOffset = comment.getStartOffset();
    
    // Now check for annotations on this field declaration.  We will
    // return the earliest offset
    List<SourceAnnotation> annotations = getSourceAnnotations();
    // The start is the doc comment's offset, or an annotation's offset if that is earlier. If
    // neither gives a non-negative offset, the variables decide.
    if (annotations.size() > 0)
    {
      int annotationStartOffset = annotations.get(0).getStartOffset();
      if ((annotationStartOffset >= 0) && (annotationStartOffset < startOffset))
        startOffset = annotationStartOffset;
    }
    
    if (startOffset >= 0)
      return startOffset;
    else
      return getStartOffsetBasedOnVars();
  }
  
  private int getStartOffsetBasedOnVars()
  {
    if (decls.size() > 0)
    {           
      // An offset of 0 is treated like a failure here, so it falls through to the variables.
      int startOffset = getJavacFile().getStartOffset(decls.get(0));
      if (startOffset > 0)
        return startOffset;
    }
    
    // If we failed to get the information from JJavac, then we need
    // to derive it from the JavacFieldVariables.
    List<SourceVariable> list = getVariables();      
    // -1 when there are no variables to measure.
    if ((list != null) && (!list.isEmpty()))
      return list.get(0).getStartOffset();
    else
      return -1;    
  }

  public int getEndOffset() 
  {
    // The end is the end of the last variable's tree. For "int a, b = 2;" that is the end of "b =
    // 2".
    if (endOffset < -10)
    {      
      // It's dangerous to ask for getVariables() until we're sure they
      // are populated.  This happens normally through a call to getChildren().
      List<SourceVariable> list = hasPopulatedChildren() ? getVariables() : getVariablesImpl();
      if ((list != null) && (!list.isEmpty()))
      {
        JavacFieldVariable variable = (JavacFieldVariable)list.get(list.size() - 1);        
        endOffset = getJavacFile().getEndOffset(variable.getTree());          
      }
      else
        endOffset = -1;
    }
    return endOffset;
  }

  public String getUniqueIdentifier() 
  {
    return toString();
  }

  public int getElementKind() 
  {
    return 0;
  }

  public String getName() 
  {
    // A declaration may hold several fields, so it has no single name.
    return "";
  }

  public Collection<JavaAnnotation> getAnnotations() 
  {
    return getDeclaredAnnotations();
  }

  public JavaAnnotation getAnnotation(JavaType annotationType) 
  {
    return getDeclaredAnnotation(annotationType);
  }

  public SourceTypeReference getSourceType()
  {
    // A new reference is built on every call. The result is null when the declaration holds no
    // variables.
    if (!decls.isEmpty())
    {
      // The type is taken from the first declaration, as written before its name.
      int nameStart = new JavacFieldVariable(decls.get(0), this).getStartOffset();
      return new JavacTypeReference(getJavacFile().getWrittenType(decls.get(0).getType(), nameStart), this);
    }
    else
      return null;
  }

  public List<SourceVariable> getVariables() 
  {
    // Reading variables this way populates the children, which getEndOffset avoids until that has
    // happened.
    return getChildren((byte) 10);
  }

  private List<SourceVariable> getVariablesImpl()
  {
    // Each call makes new variable objects, one per tree and in declaration order. getVariables
    // returns the instances kept as children.
    ArrayList<SourceVariable> variables = new ArrayList<SourceVariable>();
    for (VariableTree decl: decls)
      variables.add(new JavacFieldVariable(decl, this));
    return variables;
  }
  
  public void setSourceType(SourceTypeReference type) 
  {
    throw new UnsupportedOperationException();
  }

  protected List<SourceElement> getChildrenImpl() 
  {
    // Children are kept in source order: doc comment, annotations, type reference, then the
    // variables.
    ArrayList<SourceElement> children = new ArrayList<SourceElement>();
    
    // Add the annotations and doc comment, if they exist.
    List<SourceAnnotation> annotations = getSourceAnnotationsImpl();
    // The annotations are passed in so the doc comment is looked for relative to them.
    SourceDocComment comment = getDocCommentImpl(annotations);
    if (comment != null)
      children.add(comment);
    // Add the annotations AFTER the doc comment.
    children.addAll(annotations);
        
    if (!decls.isEmpty())
    {
      // The type of the field is derived from the first field declaration.
      int nameStart = new JavacFieldVariable(decls.get(0), this).getStartOffset();
      Tree typeTree = getJavacFile().getWrittenType(decls.get(0).getType(), nameStart);
      if (typeTree != null)
        children.add(new JavacTypeReference(typeTree, this));
    }
    
    // Add the field variables.
    children.addAll(getVariablesImpl());
    
    return children;
  }

  public int getModifiers() 
  {
    int modifiers = super.getModifiers();

    // Interface fields are implicitly public, static and final. Enum constants are never in a
    // field declaration, so the fields of an enum keep their own modifiers.
    JavaClass owner = getOwningClass();
    if (owner != null)
    {
      if (owner.isInterface())
        modifiers |= Modifier.STATIC | Modifier.FINAL | Modifier.PUBLIC;
    }    
    
    return modifiers;
  }

  ModifiersTree getModifiersTree() 
  {
    // Just fetch modifiers from the first declaration.
    if (!decls.isEmpty())
      return decls.get(0).getModifiers();
    else
      return null;
  }

  protected List<? extends AnnotationTree> getAnnotationTrees() 
  {
    ModifiersTree modifiersTree = getModifiersTree(); 
    if (modifiersTree != null)
      return modifiersTree.getAnnotations();
    else
      return Collections.emptyList();
  }
  
  /**
   * The declaration counts as deprecated if any one of its variables is deprecated.
   */
  public boolean isDeprecated()
  {
    // Short circuit if base class reports the object is deprecated.
    if (super.isDeprecated())
      return true;
    else
    {
      // This populates the children if they are not built yet.
      List<SourceVariable> vars = getVariables();
      for (SourceVariable var: vars)
      {
        if (var.isDeprecated())
          return true;
      }
      return false;
    }
  }
}
