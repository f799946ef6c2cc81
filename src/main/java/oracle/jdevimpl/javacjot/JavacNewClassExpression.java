/*
 * Presents a javac NewClassTree, such as new T<A>(args) { ... } or a.new T(), as a read-only
 * SourceNewClassExpression. getChildrenImpl turns the tree's parts into child elements and finds
 * the argument list's source range by scanning the tokens that follow the earlier parts; the
 * getters then fetch those children by kind. getResolvedMethod matches the resolved argument types
 * against the created type's declared constructors and caches a match. getResolvedObjectImpl falls
 * back to the expression's type when no constructor matches.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;

class JavacNewClassExpression extends JavacExpression<NewClassTree, JavacElement> implements SourceNewClassExpression {
   /**
    * Cached result of getResolvedMethodImpl; a null result is not kept, so a failed match is
    * attempted again on the next call.
    */
   private JavaMethod resolvedMethod;
   
   JavacNewClassExpression(NewClassTree expression, JavacElement parent) {
      super(expression, 40, parent);
   }
   
   public int getSymbolKind() {
      return 59;
   }
   
   /**
    * Children follow source order: enclosing expression, type-argument list, created type,
    * argument list, then any anonymous class body. argStartOffset ends as the largest end offset
    * among the parts before the arguments, so in (long)4.new b() the token scan starts past the
    * enclosing expression and none of its tokens are taken as the argument list.
    */
   protected List<SourceElement> getChildrenImpl() {
      List<SourceElement> children = new ArrayList<SourceElement>();
      // -1 means nothing precedes the arguments, and getArgumentListImpl then scans every token of
      // this expression.
      int argStartOffset = -1;
      JavacFile javacFile = getJavacFile();
      NewClassTree tree = getTree();
      ExpressionTree enclosingExpression = tree.getEnclosingExpression();
      if (enclosingExpression != null) {
         children.add(JavacExpression.createExpression(enclosingExpression, this));
         // Enclosing expression can be like:
         // a.new b()
         // (long)4.new b()
         // (b)-4.new a()
         int encExprEndOffset = javacFile.getEndOffset(enclosingExpression);
         if (encExprEndOffset > argStartOffset) {
            argStartOffset = encExprEndOffset;
         }
      }
      List<? extends Tree> arguments = getTree().getTypeArguments();
      if (!arguments.isEmpty()) {
         JavacTypeArgumentList typeArgList = new JavacTypeArgumentList(arguments, this);
         children.add(typeArgList);
         int typeArgListEndOffset = typeArgList.getEndOffset();
         if (typeArgListEndOffset > argStartOffset) {
            argStartOffset = typeArgListEndOffset;
         }
      }
      ExpressionTree typeTree = tree.getIdentifier();
      if (typeTree != null) {
         JavacTypeReference typeRef =
            new JavacTypeReference(typeTree, this);
         children.add(typeRef);
         JavacElement parent = getParent();
         if (!(parent instanceof JavacEnumConstant)) {
            // For some reason, enum constant doesn't contain a source token
            int typeRefEndOffset = typeRef.getEndOffset();
            if (typeRefEndOffset > argStartOffset) {
               argStartOffset = typeRefEndOffset;
            }
         }
      }
      // Added even when there are no arguments, so an argument list child exists for every
      // creation.
      children.add(getArgumentListImpl(argStartOffset));
      ClassTree body = tree.getClassBody();
      if (body != null) {
         children.add(new JavacClass(body, this));
      }
      return children;
   }

   public SourceClass getAnonymousClass() {
      return (SourceClass)getChild((byte) 3);
   }

   public SourceListExpression getArgumentList() {
      return (SourceListExpression)getChild((byte) 55);
   }
   
   // Locates the parenthesized argument list in the tokens following startOffset
   private SourceListExpression getArgumentListImpl(int startOffset) {
      // Token value 55 raises the depth and 72 lowers it. The first 55 sets startOffset, and the
      // 72 that takes depth back to zero sets endOffset, so a nested 55 to 72 pair inside an
      // argument, as in f(g(x)), does not close the range early. Without such a pair startOffset
      // keeps its passed value and endOffset stays -1.
      boolean foundOpenParen = false;
      int endOffset = -1;
      // A positive startOffset restricts the scan to tokens from there to this expression's end;
      // otherwise all of its tokens are scanned.
      List<SourceToken> tokens = startOffset > 0 ? getTokens(startOffset, getEndOffset()) : getTokens();
      int size = tokens.size();
      if (size > 0) {
         int depth = 0;
         for (int i = 0; i < tokens.size(); i++) {
            SourceToken token = tokens.get(i);
            short value = token.getTokenValue();
            if (value == 55) {
               if (!foundOpenParen) {
                  startOffset = token.getTokenStart();
                  foundOpenParen = true;
               }
               ++depth;
            } else if (value == 72) {
               if (--depth <= 0) {
                  endOffset = token.getTokenEnd();
                  break;
               }
            }
         }
      }
      return new JavacListExpression(getTree().getArguments(), 26, this, startOffset, endOffset);
   }

   public int getArgumentCount() {
      return getTree().getArguments().size();
   }

   public SourceExpression getArgumentAt(int i) {
      // An index at or beyond the argument count returns null.
      if (i < getArgumentCount()) {
         return getArgumentList().getOperandAt(i);
      }
      return null;
   }

   public SourceExpression getLhsOperand() {
      ExpressionTree enclosingExpression = getTree().getEnclosingExpression();
      if (enclosingExpression != null) {
         return JavacExpression.createExpression(enclosingExpression, this);
      }
      return null;
   }

   public void setLhsOperand(SourceExpression e) {
      // Every setter in this class throws, so the model built from the javac tree cannot be edited
      // through it.
      throw new UnsupportedOperationException();
   }

   public JavaHasType getResolvedLhs() {
      SourceExpression lhs = getLhsOperand();
      if (lhs != null) {
         return lhs.getResolvedObject();
      }
      return null;
   }

   public JavaMethod getResolvedMethod() {
      if (resolvedMethod == null) {
         resolvedMethod = getResolvedMethodImpl();
      }
      return resolvedMethod;
   }
   
   private JavaMethod getResolvedMethodImpl() {
      // Returns the first constructor, in the order getDeclaredConstructors yields them, whose
      // parameter count equals the argument count and whose every parameter type is assignable
      // from the matching argument's resolved type; a null parameter or argument type skips that
      // constructor. For new Foo(1) with Foo() and Foo(int), Foo() fails the count check and only
      // Foo(int) has its types compared.
      TypeMirror type = getTypeMirror();
      if (type == null) {
         return null;
      }
      JavaType clazz = getJavacFile().getJavaType(type, this);
      if (clazz != null) {
         Collection<JavaMethod> constructors = clazz.getDeclaredConstructors();
         OUTER: for (JavaMethod constructor : constructors) {
            JavaType[] paramTypes = constructor.getParameterTypes();
            if (paramTypes.length != getArgumentCount()) {
               continue;
            }
            for (int x = 0; x < paramTypes.length; ++x) {
               if (paramTypes[x] == null) {
                  continue OUTER;
               }
               JavaType argType = getArgumentAt(x).getResolvedType();
               if (argType == null ||
                   !paramTypes[x].isAssignableFrom(argType)) {
                  continue OUTER;
               }
            }
            // Before a match is returned, a JavacJavaMethod gets the source constructor with the
            // same parameter types attached, provided the class has a source element.
            SourceClass sourceClass = (SourceClass)clazz.getSourceElement();
            if (sourceClass != null &&
                constructor instanceof JavacJavaMethod) {
               SourceMethod sourceConstructor = sourceClass.getSourceConstructor(paramTypes);
               ((JavacJavaMethod)constructor).sourceMethod = sourceConstructor;
            }
            return constructor;
         }
      }
      return null;
   }

   public JavaType getResolvedType() {
      // A type the superclass already resolved wins; otherwise the created type's reference
      // supplies it, and it is stored in resolvedType.
      JavaType javaType = super.getResolvedType();
      if (javaType != null) {
         return javaType;
      }
      SourceTypeReference typeRef = getSourceType();
      if (typeRef != null) {
         resolvedType = typeRef.getResolvedType();
      }
      return resolvedType;
   }
   
   protected JavaHasType getResolvedObjectImpl() {
      // A matched constructor is preferred as the resolved object; without one, the object is the
      // type taken from the expression's type mirror.
      JavaMethod method = getResolvedMethod();
      if (method != null) {
         return method;
      }
      return getJavacFile().getJavaType(getTypeMirror(), this);
   }

   public List<SourceTypeArgument> getTypeArguments() {
      // With no type-argument child the result is an empty immutable list, never null.
      SourceTypeArgumentList list = getTypeArgumentList();
      if (list != null) {
         return list.getTypeArguments();
      }
      return Collections.emptyList();
   }

   public SourceTypeArgumentList getTypeArgumentList() {
      return (SourceTypeArgumentList)getChild((byte) 29);
   }

   public boolean isGeneric() {
      List<? extends Tree> arguments = getTree().getTypeArguments();
      return !arguments.isEmpty();
   }

   public SourceTypeReference getSourceType() {
      return (SourceTypeReference)getChild((byte) 27);
   }

   public void setSourceType(SourceTypeReference type) {
      throw new UnsupportedOperationException();
   }
    
   public void setAnonymousClass(SourceClassBody body) {
      throw new UnsupportedOperationException();
   }
}
