/*
 * Wraps a javac parameter element as a JavaLocalVariable that remembers its position in the owning
 * method's parameter list. That index decides whether it is the varargs parameter and which source
 * parameter it maps to.
 */
package oracle.jdevimpl.javacjot;

import java.util.List;

import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;

class JavacJavaLocalVariable
  extends JavacJavaVariable
  implements JavaLocalVariable
{
  private int index;

  /**
   * The javac context is taken from the owner, so owner must not be null.
   */
  JavacJavaLocalVariable(VariableElement element, TypeMirror type, JavacJavaElement owner, int index)
  {
    super(element, type, owner, owner.getJavacFile());
    this.index = index;
  }

  public JavaLocalVariable getLocalVariableErasure()
  {
    return new JavacJavaLocalVariable(element, null, owner, index);
  }

  public boolean isVarargs() {
    if (owner instanceof JavacJavaMethod &&
        ((JavacJavaMethod)owner).isVarargs())
    {
      // Only the last position qualifies. For example, with three parameters only index 2 is
      // varargs.
      return ((JavacJavaMethod)owner).getParameters().size() -1 ==  index;
    }
    return false;
  }

  public int getElementKind()
  {
    return 7;
  }
  /**
   * Maps by position into the owner's source parameters, and only for method owners. An index at
   * or past the list size gives null.
   */
  public SourceLocalVariable getSourceElement() {
    if (owner instanceof JavacJavaMethod)
    {
      SourceMethod ownerSourceMethod = (SourceMethod)owner.getSourceElement();
      if (ownerSourceMethod != null)
      {
        List<SourceVariable> params = ownerSourceMethod.getSourceParameters();
        if (index < params.size())
        {
          return (SourceLocalVariable)params.get(index);
        }
      }
    }    
    return null;
  }
}
