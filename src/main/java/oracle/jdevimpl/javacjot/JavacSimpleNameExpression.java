/*
 * Models a bare identifier used as an expression, with a single name child, and resolves what the
 * identifier refers to. Resolution first reads the javac symbol stored on the tree and maps it
 * through JavacUtils; if that symbol cannot be read, it searches by name from this element
 * outward. getResolvedType caches the type of whatever object that resolution yields.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.IdentifierTree;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;

class JavacSimpleNameExpression extends JavacExpression<IdentifierTree, JavacElement> implements SourceSimpleNameExpression {
   
   JavacSimpleNameExpression(IdentifierTree expression, JavacElement parent) {
      super(expression, 53, parent);
   }
   
   public int getSymbolKind() {
      return 61;
   }
   
   protected List<SourceElement> getChildrenImpl() {
      List<SourceElement> children = new ArrayList<SourceElement>(1);
      // The name child shares this identifier's tree, so its text matches getName.
      children.add(new JavacName(getTree(), this));
      return children;
   }

   public SourceName getNameElement() {
      return (SourceName)getChild((byte) 20);
   }

   public void setNameElement(SourceName name) {
      throw new UnsupportedOperationException();
   }

   public String getName() {
      return getTree().getName().toString();
   }

   public void setName(String name) {
      throw new UnsupportedOperationException();
   }

   public JavaHasType getResolvedLhs() {
      return null;
   }

   protected JavaHasType getResolvedObjectImpl() {
      JavacFile javacFile = getJavacFile();
      // Attempt to get the resolved symbol from the tree and ask the file for its object;
      // this works for local classes
      IdentifierTree tree = getTree();
      try {
         Class<?> treeClass = tree.getClass();
         // getDeclaredField looks only at the tree's own runtime class. A missing field, a refused
         // setAccessible or an access error falls through to the name search below, and so does a
         // symbol value that is not an Element.
         Field symField = treeClass.getDeclaredField("sym");
         symField.setAccessible(true);
                  
         Object symObj = symField.get(tree);
         if (symObj instanceof Element) {
            Element sym = (Element)symObj;
                    
            JavaHasType hasType =
               JavacUtils.getResolvedObject(sym,
                                            sym.asType(),
                                            javacFile, this);
            if (hasType instanceof JavacJavaClass) {
               // Mark local classes as used here
               javacFile.markImportUsed((JavaType)hasType);
            }
            return hasType;         
         }      
      } catch (NoSuchFieldException nsfe) {
         // fall back to name resolution below
      } catch (IllegalAccessException iae) {
         // fall back to name resolution below
      } catch (InaccessibleObjectException ioe) {
         // fall back to name resolution below
      }
      //search up from this instance to parent 
      // to see if there's a matching variable
      String name = getTree().getName().toString();

      return JavacUtils.resolveName(name, this, javacFile);
   }

   public String getText() {
      return getName();
   }

   /**
    * The type is cached in resolvedType; a null result is not kept, so resolution runs again on
    * the next call.
    */
   public JavaType getResolvedType() {
      if (resolvedType == null) {
         JavaHasType javaHasType = getResolvedObject();
         if (javaHasType != null) {
            resolvedType = javaHasType.getResolvedType();
         }
      }
      return resolvedType;
   }
}
