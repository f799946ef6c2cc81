/*
 * Models a member-select expression over a javac MemberSelectTree, exposing the left operand and
 * the selected identifier as children and resolving what the selection refers to. Children come
 * from the tree's expression plus a JavacName built from the last token with value 4. Resolution
 * first reads a field named sym from the tree reflectively and converts that symbol through
 * JavacUtils. If that yields nothing, it resolves the left side and looks up the identifier on its
 * type as a field, then as a member class. The three mutators throw UnsupportedOperationException.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.MemberSelectTree;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.Name;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * A member-select expression, such as {@code a.b}.
 */
class JavacDotExpression extends JavacExpression<MemberSelectTree, JavacElement>
    implements SourceDotExpression
{
    JavacDotExpression(MemberSelectTree tree, JavacElement parent) {
        super(tree, 19, parent);
    }
    
    @Override
    public int getSymbolKind() {
        return 53;
    } 

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // The left operand is added before the name. A missing expression or name token just
        // leaves that child out, so the list holds zero, one or two entries.
        List<SourceElement> elements = new ArrayList<SourceElement>();

        ExpressionTree expressionTree = getTree().getExpression();
        if (expressionTree != null) {
            elements.add(JavacExpression.createExpression(expressionTree, this));
        }

        SourceName name = getNameElementImpl();
        if (name != null) {
            elements.add(name);
        }

        return elements;
    }
    
    public void simplifyType() {
        // Do nothing.
    }
    
    public SourceExpression getLhsOperand() {
        return getFirstOperand();
    }
    
    public void setLhsOperand(final SourceExpression e) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public JavaHasType getResolvedLhs() {
        SourceExpression lhsOp=getLhsOperand();
        // Null when there is no left operand.
        return lhsOp != null ? lhsOp.getResolvedObject() : null;
    }

    /**
     * Get the field identifier following the dot; e.g. for foo.fruit.bar.baz,
     * this returns "baz".
     */
    public SourceName getNameElement() {
        // Looked up among the computed children by kind 20 instead of being rebuilt from the
        // tokens.
        return (SourceName)getChild((byte) 20);
    }

    /**
     * Builds the name element from the last identifier token of this
     * expression; used when computing the children.
     */
    protected SourceName getNameElementImpl() {
        List<SourceToken> tokens = getTokens();
        if (tokens.isEmpty()) {
            return null;
        }

        // Scans from the end so the last token with value 4 is used. The span comes from that
        // token, while the text comes from the tree's identifier.
        for (int x = tokens.size()-1; x >= 0; x--) {
            SourceToken token = tokens.get(x);
            short tokenId = token.getTokenValue();
            if (tokenId == 4) {
                final Name id = getTree().getIdentifier();
                return new JavacName(id, this, token.getTokenStart(), token.getTokenEnd());
            }
        }
        
        return null;
    }

    public void setNameElement(final SourceName nameNode) {
        throw new UnsupportedOperationException();
        
    }
    
    /**
     * Get the identifier following the dot, or an empty string
     */
    @Override
    public String getName() {
        Name id = getTree().getIdentifier();
        if (id != null) {
            return id.toString();
        }
        return "";
    }

    public void setName(final String name) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected JavaHasType getResolvedObjectImpl() {
        JavacFile context = getJavacFile();
        // When sym holds a javax.lang.model Element, that element and its type are converted by
        // JavacUtils. A sym that is null or not an Element falls through to the fallback below.
        try {
            MemberSelectTree expr = getTree();
            Class<?> clz = expr.getClass();
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
            // tree class that inherits sym ends in the NoSuchFieldException fallback.
            Field field = clz.getDeclaredField("sym");
            // setAccessible throws InaccessibleObjectException when the module does not open that
            // package to this code; it is caught below like the other failures.
            field.setAccessible(true);
            Object sym = field.get(expr);
            if (sym instanceof Element) {                
                Element e = (Element)sym;
                return JavacUtils.getResolvedObject(e, e.asType(), context, this);
            }
        } catch (NoSuchFieldException ex) {
            // fall back to resolving through the left-hand side
        } catch (IllegalAccessException ex) {
            // fall back to resolving through the left-hand side
        } catch (InaccessibleObjectException ex) {
            // fall back to resolving through the left-hand side
        }
            
        // Both a missing left side and a left side without a resolved type yield null.
        JavaHasType lhs = getResolvedLhs();
        if (lhs == null) {
            return null;
        }
        
        JavaType t = lhs.getResolvedType();
        if (t == null) {
            return null;
        }
        // Fields are checked before member classes of the same name. A method name, or anything
        // else, yields null.
        String rhs = getTree().getIdentifier().toString();
        JavaField field = t.getField(rhs);
        if (field != null) {
            return field;
        }
        
        JavaClass clz = t.getClass(rhs);
        if (clz != null) {
            return clz;
        }
        
        return null;
    }
}
