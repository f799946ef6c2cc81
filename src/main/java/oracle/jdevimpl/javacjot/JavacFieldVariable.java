/*
 * Models one variable within a field declaration over its javac VariableTree, narrowing the tree's
 * range so the element starts at the variable's name and ends before trailing separator tokens.
 * The doc comment and annotations come from the owning declaration, so every variable of one
 * declaration shares them. Interface owners add implicit modifiers on top of the inherited ones.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.VariableTree;

import java.lang.reflect.Modifier;

import java.util.List;

import javax.lang.model.element.Name;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * An instance of SourceFieldVariable using JJavac
 */
class JavacFieldVariable extends JavacMemberVariable<VariableTree, JavacFieldDeclaration> implements SourceFieldVariable
{        
  JavacFieldVariable(VariableTree decl, JavacFieldDeclaration parent)
  {
    super(decl, parent);
  }
  
  public int getSymbolKind()
  {
    return 10;
  }

  public boolean isTransient() 
  {
    return (getModifiers() & Modifier.TRANSIENT) != 0;
  }

  public String getUniqueIdentifier() 
  {
    // Delegates to the common helper, viewing this variable as a JavaField.
    return CommonUtilities.getUniqueIdentifier((JavaField)this);    
  }

  public SourceFieldDeclaration getOwningDeclaration() 
  {
    return getParent();
  }  
  
  public SourceName getNameElement()
  {
    // Reads the name child from the populated children list, while getNameElementImpl builds a new
    // JavacName on each call and is what the offset computation uses.
    return (SourceName)getChild((byte) 20);
  }
    
  protected SourceName getNameElementImpl()
  {
    Name name = getTree().getName();
    if (name == null)
      return null;
    
    // Keep chewing backwards until we hit the variable name  
    SourceExpression init = getInitializerImpl();
    // When an initializer exists, the search bound is the initializer's start, so no token inside
    // the initializer can be chosen. Without one, the variable's own trimmed end offset is the
    // bound.
    int endOffset = init == null ? getEndOffset() : init.getStartOffset();
    
    List<SourceToken> tokens = getTokens();
    if (tokens.isEmpty())
      return null;
    
    // Scans from the last token backwards, and the first token that ends at or before the bound
    // and has value 4 wins. If no token qualifies, the variable has no name element.
    for (int x = tokens.size() - 1; x >= 0; x--)
    {
      SourceToken token = tokens.get(x);
      if (token.getTokenEnd() <= endOffset)
      {
        // The last identifier token before the initializer is taken as the name.
        if (token.getTokenValue() == 4)
        {
          return new JavacName(getTree().getName(), this, 
                               token.getTokenStart(), 
                               token.getTokenEnd());          
        }
      }
    }
    
    return null;                    
  }
  
  public int getStartOffset() 
  {
    if (startOffset < -10)
    {
      // Offsets below -10 mean the value is not yet computed. The tree start is only a fallback
      // and is replaced by the name's start when a name is found.
      startOffset = getJavacFile().getStartOffset(getTree());
      
      // Re-adjust based on the name, if it exists.
      SourceName nameElement = getNameElementImpl();
      if (nameElement != null)
        startOffset = nameElement.getStartOffset();
    }
    return startOffset;
  }
  
  public int getEndOffset() 
  {
    if (endOffset < -10)
    {
      // Trim trailing comma and semicolon tokens from the end offset.
      endOffset = getJavacFile().getEndOffset(getTree());
      List<SourceToken> tokens = getTokens();
      // Walks tokens from the end, skipping values 39 and 75. The first other token sets the end
      // and stops the loop by setting x to -1, so value 4 and the default case act alike.
      for (int x = tokens.size() - 1; x >= 0; x--)
      {
        SourceToken token = tokens.get(x);
        switch (token.getTokenValue())
        {
          case 4:
            endOffset = token.getTokenEnd();
            x = -1;
            break;
          case 39:
          case 75:
            // ignore
            break;
          default:
            endOffset = token.getTokenEnd();
            x = -1;
            break;              
        }
      }
    }
    return endOffset;
  }
  
  public int getModifiers() 
  {                                        
    int modifiers = super.getModifiers();
    
    // Interface fields are implicitly final, public and static.
    JavaClass cls = getOwningClass();
    // These are the same implicit interface modifiers the owning declaration applies, so each
    // variable reports them even when queried on its own.
    if ((cls != null) && (cls.isInterface()))
      modifiers |= Modifier.FINAL | Modifier.PUBLIC | Modifier.STATIC;
    
    return modifiers;
  }

  public SourceFieldVariable getSourceElement() 
  {
    return this;
  }

  public List<SourceAnnotation> getSourceAnnotations() 
  {
    return getOwningDeclaration().getSourceAnnotations();
  }

  public SourceDocComment getDocComment() 
  {
    return getOwningDeclaration().getDocComment();
  }  
}
